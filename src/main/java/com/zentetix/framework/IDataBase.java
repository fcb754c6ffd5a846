/*
 * Builds the SQL text that creates the app's local tables, as compile-time string constants joined
 * from shared column fragments. Each statement starts with CREATE TABLE IF NOT EXISTS and a table
 * name. ROW_ID then opens the column list, and each later fragment adds a type and either a
 * trailing comma or the closing parenthesis. CREATE_TABLES_QUERIES gathers the sixteen statements
 * so they can be run in one pass. The interface also inherits members of ITable, ISqlStrings and
 * IV2JSONKeys.
 */
package com.zentetix.framework;

public interface IDataBase extends ITable, ISqlStrings, IV2JSONKeys {
	/**
	 * Database file name, a relative name with no directory part.
	 */
	public static final String DATABASE_NAME = "db.db";
	/**
	 * The trailing space in this and the next fragment lets the table name be appended directly
	 * with no extra separator.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE ";
	public static final String IF_NOT_EXIST = "IF NOT EXISTS ";
	/**
	 * Ready to take a table name. IF EXISTS means dropping a table that is absent does not raise
	 * an error.
	 */
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

	// Column definition fragments used to assemble the CREATE TABLE statements
	public static final String ROW_ID = "(id INTEGER PRIMARY KEY NOT NULL,";
	/**
	 * The UNIQUE constraint makes an insert with an already stored uniqueid fail, so the
	 * server-side identifier can be used as a natural key for updates.
	 */
	public static final String UNIQUE_ID = "uniqueid VARCHAR NOT NULL UNIQUE,";
	/**
	 * Fragments ending in a comma go between columns. The _END forms close the column list opened
	 * by ROW_ID, so every statement must end with exactly one _END fragment.
	 */
	public static final String VARCHAR = " VARCHAR,";
	public static final String VARCHAR_END = " VARCHAR)";
	/**
	 * The DEFAULT clauses give a column omitted from an insert an empty string (or 0 for the
	 * numeric ones) instead of NULL.
	 */
	public static final String DVARCHAR = " VARCHAR DEFAULT '',";
	public static final String DVARCHAR_END = " VARCHAR DEFAULT '')";
	public static final String DTEXT = " TEXT DEFAULT '',";
	public static final String INTEGER = " INTEGER,";
	public static final String INTEGER_END = " INTEGER)";
	public static final String DINTEGER = " INTEGER DEFAULT (0),";
	public static final String DINTEGER_END = " INTEGER DEFAULT (0))";
	public static final String DOUBLE = " DOUBLE,";
	public static final String DDOUBLE = " DOUBLE DEFAULT (0.0),";

	/**
	 * The last column uses DVARCHAR_END. To add a column after it, change that fragment to
	 * DVARCHAR and put the _END form on the new last column, or the parenthesis will be
	 * unbalanced.
	 */
	public static final String CREATE_NEWS_TABLE = CREATE_TABLE
			+ IF_NOT_EXIST
			+ "app_news "
			+ ROW_ID
			+ UNIQUE_ID
			+ "title"
			+ DVARCHAR
			+ "subtitle"
			+ DVARCHAR
			+ "date"
			+ DVARCHAR
			+ "category"
			+ VARCHAR
			+ "address"
			+ DVARCHAR
			+ "city"
			+ DVARCHAR
			+ "district"
			+ DVARCHAR
			+ "lat"
			+ DDOUBLE
			+ "lng"
			+ DDOUBLE
			+ "text"
			+ DTEXT
			+ "image"
			+ DVARCHAR
			+ "url"
			+ DVARCHAR
			+ "insertdate"
			+ DVARCHAR
			+ "lastupdate"
			+ DINTEGER
			+ "location_id"
			+ DVARCHAR
			+ "location_name"
			+ DVARCHAR
			+ "synchronized"
			+ IDataBase.DVARCHAR_END;

	/**
	 * ROW_ID begins with an opening parenthesis, so no space is needed after the table name. This
	 * yields "app_locations(id INTEGER ...".
	 */
	public static final String CREATE_LOCATIONS_TABLE = CREATE_TABLE
			+ IF_NOT_EXIST
			+ "app_locations"
			+ ROW_ID
			+ UNIQUE_ID
			+ "name"
			+ DVARCHAR
			+ "address"
			+ DVARCHAR
			+ "city"
			+ DVARCHAR
			+ "lat"
			+ DDOUBLE
			+ "lng"
			+ DDOUBLE
			+ "zip"
			+ DVARCHAR
			+ "email1"
			+ DVARCHAR
			+ "email2"
			+ DVARCHAR
			+ "website"
			+ DVARCHAR
			+ "phone1"
			+ DVARCHAR
			+ "phone2"
			+ DVARCHAR
			+ "phone3"
			+ DVARCHAR
			+ "image"
			+ DVARCHAR
			+ "text"
			+ DTEXT
			+ "insertdate"
			+ DVARCHAR
			+ "lastupdate"
			+ DINTEGER
			+ "default_location"
			+ DINTEGER
			+ "category"
			+ DVARCHAR
			+ "has_internal_links"
			+ DVARCHAR
			+ "category_uniqid"
			+ DVARCHAR
			+ "parent_name"
			+ DVARCHAR
			+ "synchronized"
			+ IDataBase.DVARCHAR_END;

	/**
	 * Has an integer ordering column with default 0. Sorting on it is numeric, unlike the VARCHAR
	 * ordering columns of the gallery and service tables.
	 */
	public static final String CREATE_STAFF_TABLE = CREATE_TABLE
			+ IF_NOT_EXIST
			+ "app_staffs"
			+ IDataBase.ROW_ID
			+ IDataBase.UNIQUE_ID
			+ "category"
			+ IDataBase.DVARCHAR
			+ "name"
			+ IDataBase.DVARCHAR
			+ "role"
			+ IDataBase.DVARCHAR
			+ "email"
			+ IDataBase.DVARCHAR
			+ "website"
			+ IDataBase.DVARCHAR
			+ "phone"
			+ IDataBase.DVARCHAR
			+ "lat"
			+ IDataBase.DDOUBLE
			+ "lng"
			+ IDataBase.DDOUBLE
			+ "text"
			+ IDataBase.DTEXT
			+ "image"
			+ IDataBase.DVARCHAR
			+ "insertdate"
			+ IDataBase.DVARCHAR
			+ "lastupdate"
			+ IDataBase.DINTEGER
			+ "location_id"
			+ IDataBase.DVARCHAR
			+ "location_name"
			+ IDataBase.DVARCHAR
			+ "ordering"
			+ IDataBase.DINTEGER
			+ "synchronized"
			+ IDataBase.DVARCHAR_END;

	/**
	 * weekday is stored as an integer defaulting to 0, while the date and hour fields are text.
	 */
	public static final String CREATE_ACTIVITIES_PLANNING_TABLE = CREATE_TABLE
			+ IF_NOT_EXIST
			+ "app_activities_planning"
			+ ROW_ID
			+ UNIQUE_ID
			+ "name"
			+ DVARCHAR
			+ "weekday"
			+ DINTEGER
			+ "date"
			+ DVARCHAR
			+ "hour"
			+ DVARCHAR
			+ "hour_stop"
			+ DVARCHAR
			+ "image"
			+ VARCHAR
			+ "text"
			+ DTEXT
			+ "area"
			+ DVARCHAR
			+ "phone"
			+ DVARCHAR
			+ "sms"
			+ DVARCHAR
			+ "email"
			+ DVARCHAR
			+ "itemid"
			+ DVARCHAR
			+ "location_id"
			+ DVARCHAR
			+ "color"
			+ DVARCHAR
			+ "insertdate"
			+ DVARCHAR
			+ "lastupdate"
			+ DINTEGER
			+ "booking_active"
			+ DVARCHAR
			+ "synchronized"
			+ IDataBase.DVARCHAR_END;

	/**
	 * Has the same shape as the other content tables but on fewer lines. gallery_id is plain text
	 * with no constraint tying it to app_galleries.
	 */
	public static final String CREATE_COURSES = CREATE_TABLE + IF_NOT_EXIST
			+ "app_courses" + ROW_ID + UNIQUE_ID + "name" + DVARCHAR + "image"
			+ VARCHAR + "text" + DTEXT + "phone" + DVARCHAR + "sms" + DVARCHAR
			+ "email" + DVARCHAR + "location_name" + DVARCHAR + "location_id"
			+ DVARCHAR + "color" + DVARCHAR + "insertdate" + DVARCHAR
			+ "lastupdate" + DINTEGER + "gallery_id" + DVARCHAR + "synchronized"
			+ IDataBase.DVARCHAR_END;

	/**
	 * Has no UNIQUE_ID, so several rows may share course_uniqueid or staffid. Each row pairs one
	 * course with one staff member by their text identifiers.
	 */
	public static final String CREATE_RELATED_STAFFS_TABLE = CREATE_TABLE
			+ IF_NOT_EXIST + "app_relatedstaffs" + ROW_ID + "course_uniqueid"
			+ DVARCHAR + "staffid" + DVARCHAR + "name" + DVARCHAR_END;

	/**
	 * Here uniqueid is an ordinary defaulted column, not the UNIQUE_ID fragment, so many image
	 * rows can carry the same value.
	 */
	public static final String CREATE_RELATED_IMAGES_TABLE = CREATE_TABLE
			+ IF_NOT_EXIST + "app_relatedimages" + ROW_ID + "uniqueid" + DVARCHAR
			+ "content" + DVARCHAR + "gid" + DVARCHAR + "image" + DVARCHAR_END;

	/**
	 * Besides the shared content columns it holds date_stop, hour_stop, price and duration, all
	 * stored as text.
	 */
	public static final String CREATE_EVENTS_TABLE = CREATE_TABLE + IF_NOT_EXIST
			+ "app_events" + IDataBase.ROW_ID + IDataBase.UNIQUE_ID + "title"
			+ IDataBase.DVARCHAR + "subtitle" + IDataBase.DVARCHAR + "subtitle_extra"
			+ IDataBase.DVARCHAR + "date" + IDataBase.DVARCHAR + "date_stop" + IDataBase.DVARCHAR + "hour"
			+ IDataBase.DVARCHAR + "hour_stop" + IDataBase.DVARCHAR + "price" + IDataBase.DVARCHAR
			+ "category" + IDataBase.DVARCHAR + "address" + IDataBase.DVARCHAR + "city"
			+ IDataBase.DVARCHAR + "district" + IDataBase.DVARCHAR + "lat" + IDataBase.DDOUBLE + "lng"
			+ IDataBase.DDOUBLE + "text" + IDataBase.DTEXT + "image" + IDataBase.DVARCHAR + "url"
			+ IDataBase.DVARCHAR + "email" + IDataBase.DVARCHAR + "insertdate" + IDataBase.DVARCHAR + "lastupdate"
			+ IDataBase.DINTEGER + "location_id" + IDataBase.DVARCHAR + "location_name" + IDataBase.DVARCHAR + "duration"
			+ IDataBase.DVARCHAR + "synchronized" + IDataBase.DVARCHAR_END;

	/**
	 * The two link name and URL pairs are fixed columns, so a third link would need a schema
	 * change.
	 */
	public static final String CREATE_SERVICES_TABLE = CREATE_TABLE + IF_NOT_EXIST
			+ "app_services" + IDataBase.ROW_ID + IDataBase.UNIQUE_ID + "category" + IDataBase.DVARCHAR + "title"
			+ IDataBase.DVARCHAR + "lat" + IDataBase.DDOUBLE + "lng" + IDataBase.DDOUBLE + "city" + IDataBase.DVARCHAR
			+ "district" + IDataBase.DVARCHAR + "image" + IDataBase.DVARCHAR + "text" + IDataBase.DTEXT + "location_id"
			+ IDataBase.DVARCHAR + "location_name" + IDataBase.DVARCHAR + "link_name_1" + IDataBase.DVARCHAR + "link_name_2"
			+ IDataBase.DVARCHAR + "link_url_1" + IDataBase.DVARCHAR + "link_url_2" + IDataBase.DVARCHAR + "insertdate"
			+ IDataBase.DVARCHAR + "lastupdate" + IDataBase.DINTEGER + "ordering"
			+ IDataBase.DVARCHAR + "synchronized" + IDataBase.DVARCHAR_END;

	/**
	 * The image count and ordering are VARCHAR, so comparing them as text puts "10" before "9".
	 */
	public static final String CREATE_PHOTO_GALLERIES_TABLE = CREATE_TABLE
			+ IF_NOT_EXIST + "app_galleries" + ROW_ID + UNIQUE_ID
			+ "name" + DVARCHAR + "cover" + DVARCHAR + "imagescount" + IDataBase.DVARCHAR + "ordering"
			+ IDataBase.DVARCHAR + "date" + IDataBase.DVARCHAR + "insertdate" + IDataBase.DVARCHAR + "synchronized"
			+ IDataBase.DVARCHAR_END;

	public static final String CREATE_VIDEO_GALLERIES_TABLE = CREATE_TABLE
			+ IF_NOT_EXIST + "app_videogalleries" + ROW_ID + UNIQUE_ID
			+ "name" + DVARCHAR + "cover" + DVARCHAR + "videoscount" + IDataBase.DVARCHAR + "ordering"
			+ IDataBase.DVARCHAR + "date" + IDataBase.DVARCHAR + "insertdate" + IDataBase.DVARCHAR + "synchronized"
			+ IDataBase.DVARCHAR_END;

	/**
	 * Holds the single videos, while app_videogalleries holds the galleries. videourl is text with
	 * an empty-string default.
	 */
	public static final String CREATE_GALLERY_VIDEOS_TABLE = CREATE_TABLE
			+ IF_NOT_EXIST + "app_videosgallery" + ROW_ID + UNIQUE_ID
			+ "name" + IDataBase.DVARCHAR + "image" + IDataBase.DVARCHAR + "text"
			+ IDataBase.DTEXT + "videourl" + IDataBase.DVARCHAR + "lastupdate" + IDataBase.DINTEGER + "insertdate"
			+ IDataBase.DVARCHAR + "synchronized" + IDataBase.DVARCHAR_END;

	/**
	 * image_width and image_height default to 0 when not supplied.
	 */
	public static final String CREATE_PRODUCTS_TABLE = CREATE_TABLE
			+ IF_NOT_EXIST + "app_products" + ROW_ID + UNIQUE_ID + "pay_url"
			+ DVARCHAR + "category" + DVARCHAR + "title" + DVARCHAR + "subtitle"
			+ DVARCHAR + "date" + DVARCHAR + "address" + DVARCHAR + "location_id"
			+ DVARCHAR + "location_name" + DVARCHAR + "city" + DVARCHAR + "district"
			+ DVARCHAR + "lat" + DDOUBLE + "lng" + DDOUBLE + "image" + DVARCHAR + "image_width"
			+ DINTEGER + "image_height" + DINTEGER + "text" + DTEXT + "url" + DVARCHAR
			+ "lastupdate" + DINTEGER + "price" + DVARCHAR + "category_uniqid" + DVARCHAR
			+ "parent_name" + DVARCHAR + "insertdate" + DVARCHAR + "synchronized" + IDataBase.DVARCHAR_END;

	/**
	 * childrens is an integer default 0. parent_id refers to another category by text, with no
	 * foreign key.
	 */
	public static final String CREATE_CATEGORY_TABLE = CREATE_TABLE
			+ IF_NOT_EXIST
			+ "app_categories"
			+ ROW_ID
			+ UNIQUE_ID
			+ "name"
			+ DVARCHAR
			+ "icon"
			+ DVARCHAR
			+ "color"
			+ DVARCHAR
			+ "component"
			+ DVARCHAR
			+ "childrens"
			+ DINTEGER
			+ "parent_id"
			+ DVARCHAR
			+ "break_category_tree"
			+ DVARCHAR
			+ "insertdate"
			+ DVARCHAR
			+ "synchronized"
			+ IDataBase.DVARCHAR_END;

	/**
	 * The shortest statement, which expands to "CREATE TABLE IF NOT EXISTS app_favorites(id
	 * INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,type VARCHAR DEFAULT '')".
	 * Because of the UNIQUE constraint, a given uniqueid can appear only once.
	 */
	public static final String CREATE_FAVORITE_TABLE = CREATE_TABLE
			+ IF_NOT_EXIST
			+ "app_favorites"
			+ ROW_ID
			+ UNIQUE_ID
			+ "type"
			+ DVARCHAR_END;

	/**
	 * Uses DVARCHAR for text here, not DTEXT as the other tables do.
	 */
	public static final String CREATE_BIOGRAPHY_TABLE = CREATE_TABLE
			+ IF_NOT_EXIST
			+ "app_biography"
			+ ROW_ID
			+ UNIQUE_ID
			+ "text"
			+ DVARCHAR
			+ "image"
			+ DVARCHAR
			+ "url"
			+ DVARCHAR
			+ "lastupdate"
			+ DINTEGER
			+ "email"
			+ DINTEGER
			+ "phone1"
			+ DVARCHAR
			+ "phone2"
			+ DVARCHAR
			+ "insertdate"
			+ DVARCHAR
			+ "synchronized"
			+ IDataBase.DVARCHAR_END;

	/**
	 * The statements run in array order, and no statement depends on another having run first.
	 * Because of IF NOT EXISTS, running the array again leaves existing tables and rows as they
	 * are. It also means a table created earlier does not gain columns added to its definition
	 * later.
	 */
	public static final String[] CREATE_TABLES_QUERIES = new String[] { CREATE_NEWS_TABLE, CREATE_LOCATIONS_TABLE, CREATE_STAFF_TABLE, CREATE_ACTIVITIES_PLANNING_TABLE, CREATE_COURSES, CREATE_RELATED_STAFFS_TABLE, CREATE_RELATED_IMAGES_TABLE, CREATE_EVENTS_TABLE, CREATE_SERVICES_TABLE, CREATE_PHOTO_GALLERIES_TABLE,
			CREATE_VIDEO_GALLERIES_TABLE, CREATE_GALLERY_VIDEOS_TABLE, CREATE_PRODUCTS_TABLE, CREATE_CATEGORY_TABLE, CREATE_FAVORITE_TABLE, CREATE_BIOGRAPHY_TABLE };

}
