/*
 * Deserializes a JSON array of UserCommentWrapper objects with one Gson instance, reading from
 * either an InputStream or a File. Both methods return an empty array rather than null when the
 * source is null or missing, and they print a stack trace instead of throwing. Each closes what it
 * reads from in a finally block.
 */
package com.zentetix.framework;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UserCommentsParser {

	private Gson parser = null;
	
	public UserCommentsParser(){
		parser = new Gson();
	}
	
	/**
	 * Closes both the reader and the given stream even when parsing throws, so the caller cannot
	 * reuse the stream afterwards.
	 */
	public UserCommentWrapper[] getComments(InputStream is){
		UserCommentWrapper ret[] = new UserCommentWrapper[0];
		if(is == null){
			try {
				throw new IllegalArgumentException("input stream is null");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			InputStreamReader isr = new InputStreamReader(is);
			try{
				if(isr != null){
					ret = parser.fromJson(isr,UserCommentWrapper[].class);
				}
			}finally{
				try{
					if(isr != null)
						isr.close();
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
				try{
					if(is != null)
						is.close();
						
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	public UserCommentWrapper[] getComments(File file){
		UserCommentWrapper ret[] = new UserCommentWrapper[0];
		if(file == null || !file.exists()){
			try {
				throw new IllegalArgumentException("file is null");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			
			FileReader isr = null;
			try {
				// If the file cannot be opened after the exists check, the exception is ignored,
				// the reader stays null, and the empty array is returned.
				isr = new FileReader(file);
			} catch (FileNotFoundException e) {
			
			}
			try{
				if(isr != null){
					ret = parser.fromJson(isr,UserCommentWrapper[].class);
				}
			}finally{
				try{
					if(isr != null)
						isr.close();
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
			}
			
		}
		return ret;
	}
	
	@Override
	protected void finalize() throws Throwable{
		if(parser != null){
			parser = null;
		}
		super.finalize();
	}

}
