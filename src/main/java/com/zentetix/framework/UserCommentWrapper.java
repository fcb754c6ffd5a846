/*
 * Holds one page of comments: an error, the comment array, a next value, a count string, display
 * settings and a last comment. Error, Replies, Settings and UserCommentModel are non-static inner
 * classes, so creating one in code needs an existing wrapper instance. The mutating methods never
 * resize data in place; each builds a new array and replaces the field. References taken earlier
 * from getData therefore keep the old contents.
 */
package com.zentetix.framework;

import java.util.ArrayList;

public class UserCommentWrapper {
	
	//
	// SUB CLASSES
	//
	public class Error{
		private int code;
		private String message = "";
		
		public Error(){}
		
		public Error(int code, String message) {
			super();
			this.code = code;
			this.message = message;
		}
		
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		
		
	}
	
	/**
	 * Reply summary for a comment: the reply count, the URL that UserActionDialog checks before
	 * offering Show all, and the most recent reply.
	 */
	public class Replies{
		private int count;
		private String url;
		private UserCommentModel last_reply;
		
		public Replies(){
			
		}
		
		public Replies(int count, String url, UserCommentModel last_reply) {
			super();
			this.count = count;
			this.url = url;
			this.last_reply = last_reply;
		}

		public int getCount() {
			return count;
		}
		
		/**
		 * Returns count as decimal text, so 3 gives "3".
		 */
		public String getCountString() {
			String count_s = "";
			try {
				count_s = String.valueOf(count);
			} catch (Exception e) {
			}
			return count_s;
		}
		
		public void setCount(int count) {
			this.count = count;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public UserCommentModel getLast_reply() {
			return last_reply;
		}

		public void setLast_reply(UserCommentModel last_reply) {
			this.last_reply = last_reply;
		}
		
		
	}
	
	/**
	 * Display flags, all false unless set through the constructor or setters.
	 */
	public class Settings{
		private boolean group_comments = false;
		private boolean enable_replies = false;
		private boolean highlight_owner = false;
		
		public Settings(){}
		
		public Settings(boolean group_comments, boolean enable_replies,
				boolean highlight_owner) {
			super();
			this.group_comments = group_comments;
			this.enable_replies = enable_replies;
			this.highlight_owner = highlight_owner;
		}

		public boolean isGroup_comments() {
			return group_comments;
		}

		public void setGroup_comments(boolean group_comments) {
			this.group_comments = group_comments;
		}

		public boolean isEnable_replies() {
			return enable_replies;
		}

		public void setEnable_replies(boolean enable_replies) {
			this.enable_replies = enable_replies;
		}

		public boolean isHighlight_owner() {
			return highlight_owner;
		}

		public void setHighlight_owner(boolean highlight_owner) {
			this.highlight_owner = highlight_owner;
		}
		

		
	}
	
	public class UserCommentModel{
		private String uniqueid = "";
		private String text = "";
		private String name = "";
		private String picture = "";
		private String time_ago = "";
		private String near_by = "";
		private String thread_id = "";
		private String style = "";
		private String at = "";
		/**
		 * Ownership flag read by UserActionDialog, where 1 shows Delete instead of Reply; it is 0
		 * by default.
		 */
		private int owned;
		
		
		private Replies replies;
		private Error error;
		
		public UserCommentModel(){}
		
		public UserCommentModel(String uniqueid, String text, String name,
				String picture, String time_ago, String near_by,
				String thread_id, String style, String at, int owned,
				Replies replies, Error error) {
			super();
			this.uniqueid = uniqueid;
			this.text = text;
			this.name = name;
			this.picture = picture;
			this.time_ago = time_ago;
			this.near_by = near_by;
			this.thread_id = thread_id;
			this.style = style;
			this.at = at;
			this.owned = owned;
			this.replies = replies;
			this.error = error;
		}



		public String getAt() {
			return at;
		}

		public void setAt(String at) {
			this.at = at;
		}

		public Error getError() {
			return error;
		}

		public void setError(Error error) {
			this.error = error;
		}
		
		public String getUniqueid() {
			return uniqueid;
		}
		public void setUniqueid(String uniqueid) {
			this.uniqueid = uniqueid;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPicture() {
			// A null picture reads as empty. getImagesUrls relies on this, because a StringBuilder
			// cannot be created from a null String.
			if(picture == null){
				return "";
			}else{
				return picture;
			}
		}
		public void setPicture(String picture) {
			this.picture = picture;
		}
		public String getTime_ago() {
			return time_ago;
		}
		public void setTime_ago(String time_ago) {
			this.time_ago = time_ago;
		}
		public String getNear_by() {
			return near_by;
		}
		public void setNear_by(String near_by) {
			this.near_by = near_by;
		}
		public String getThread_id() {
			return thread_id;
		}
		public void setThread_id(String thread_id) {
			this.thread_id = thread_id;
		}
		public int getOwned() {
			return owned;
		}
		public void setOwned(int owned) {
			this.owned = owned;
		}
		public String getStyle() {
			return style;
		}
		public void setStyle(String style) {
			this.style = style;
		}
		public Replies getReplies() {
			return replies;
		}
		public void setReplies(Replies replies) {
			this.replies = replies;
		}
		
		
		
	}
	
	
	//
	// MEMBERS
	//
	
	private Error error;
	/**
	 * Empty after the no-argument constructor. The full constructor and setData may store null,
	 * which the methods below treat as empty or skip.
	 */
	private UserCommentModel[] data;
	private String next = "";
	private String count = "";
	private Settings settings;
	private UserCommentModel last_comment;
	
	
	
	//
	// CONSTRUCTORS
	//
	public UserCommentWrapper(){
		data = new UserCommentModel[0];
	}
	
	public UserCommentWrapper(Error error, UserCommentModel[] data,
			String next, String count, Settings settings,
			UserCommentModel last_comment) {
		super();
		this.error = error;
		this.data = data;
		this.next = next;
		this.count = count;
		this.settings = settings;
		this.last_comment = last_comment;
	}
	
	//
	// METHODS
	//
	
	/**
	 * Takes a comment out of our datasource array (arrays have no remove method)
	 * @param uniqueid
	 */
	public void removeComment(String uniqueid){
		// Works in two passes: count every id equal to uniqueid ignoring case, allocate exactly
		// that many fewer slots, then copy the rest in order. For ids [a, B, c] and "b", matches
		// is 1 and the result is [a, c]. Every duplicate is removed, and no match gives an
		// equal-length copy. Elements, their ids and uniqueid must all be non-null, or
		// compareToIgnoreCase throws.
		if(data != null){
			int index = 0;
			int matches = 0;
			for(UserCommentModel userCommentModel : data){
				if(userCommentModel.getUniqueid().compareToIgnoreCase(uniqueid) == 0){
					matches++;
				}
			}
			UserCommentModel[] newCommentList = new UserCommentModel[data.length - matches];
			for(UserCommentModel userCommentModel : data){
				if( !(userCommentModel.getUniqueid().compareToIgnoreCase(uniqueid) == 0 )){
					newCommentList[index] = userCommentModel;
					index++;
				}
			}
			this.data = newCommentList;
		}
	}
	
	/**
	 * Adds a new array of comments at the top of the current list
	 * @param comments
	 */

	public void addCommentArray(UserCommentModel[] comments){
		// Null inputs become empty arrays so the length sum below works.
		if(data == null){
			data = new UserCommentModel[0];
		}
		if(comments == null){
			comments = new UserCommentModel[0];
		}
		UserCommentModel[] newCommentList;
		newCommentList = new UserCommentModel[data.length + comments.length];
		int i = 0;
		
		// Add the new comments at the beginning
		for(i = 0; i < comments.length; i++){
			newCommentList[i] = comments[i];
		}
		
		for(UserCommentModel userCommentModel : data){
			newCommentList[i] = userCommentModel;
			i++;
		}
		
		data = newCommentList;
	}

	
	/**
	 * Adds a new comment to the data array
	 * @param comment
	 */
	public void addComment(UserCommentModel comment){
		if(data == null){
			data = new UserCommentModel[0];
		}
		// Appends at the end, unlike addCommentArray, which prepends; a null comment is stored as
		// is.
		UserCommentModel[] newCommentList = new UserCommentModel[data.length + 1];
		for(int i = 0; i < data.length; i++){
			newCommentList[i] = data[i];
		}
		newCommentList[newCommentList.length - 1] = comment;
		data = newCommentList;
	}
	
	/**
	 * Reverses the order of the comments
	 * */
	public void orderComments(){
		// Arrays of length 0 or 1 are left alone. Otherwise x walks down from the last index, so
		// [a, b, c] becomes [c, b, a].
		if(data != null && data.length > 1){
			int i = 0;
			UserCommentModel[] ordered = new UserCommentModel[data.length];
			for(int x = data.length; x > 0; x--){
				ordered[i] = data[x - 1];
				i++;
			}
			data = ordered;
		}
	}
	
	
	
	//
	// GETTERS AND SETTERS
	//
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public Settings getSettings() {
		return settings;
	}
	public void setSettings(Settings settings) {
		this.settings = settings;
	}
	public UserCommentModel[] getData() {
		return data;
	}
	public void setData(UserCommentModel[] data) {
		this.data = data;
	}
	public String getNext() {
		return next;
	}
	public void setNext(String next) {
		this.next = next;
	}
	public Error getError() {
		return error;
	}
	public void setError(Error error) {
		this.error = error;
	}
	public UserCommentModel getLast_comment() {
		return last_comment;
	}
	public void setLast_comment(UserCommentModel last_comment) {
		this.last_comment = last_comment;
	}
	
	
	/**
	 * Each non-null comment adds its picture with the large-size query. If the comment has a last
	 * reply, that reply's picture with the small-size query follows right after. Two comments
	 * where only the first has a last reply give three URLs: the first comment, its reply, then
	 * the second comment. An empty picture yields just the query text.
	 */
	public ArrayList<String> getImagesUrls(){
		ArrayList<String> urls = new ArrayList<String>();
		if(data != null && data.length > 0){
			for(UserCommentModel model : data){
				if(model != null){
					String url = new StringBuilder(model.getPicture()).append("?type=large&redirect=true").toString();
					// change url to large images
					urls.add(url);
					if(model.getReplies() != null && model.getReplies().getLast_reply() != null){
						String reply_url = new StringBuilder(model.getReplies().getLast_reply().getPicture()).append("?type=small&redirect=true").toString();
						urls.add(reply_url);
					}
				}
			}
			
		}
		return urls;
	}
}
