package com.zentetix.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The local database db.db in PathManager's database folder. A new (or empty) file gets the tables
 * of IDataBase.CREATE_TABLES_QUERIES, the controllers table and the settings-image table. Queries
 * return cursors that the caller closes.
 */
public class SQLiteHelper extends SQLiteOpenHelper implements IDataBase {

	private static final int DATABASE_VERSION = 1;
	private static SQLiteHelper instance;

	/** Columns of a controller record (IControllersTable, plus instance, section, arguments and the terms and tutorial keys). */
	private static final List<String> CONTROLLER_COLUMNS = Arrays.asList(IControllersTable.ID, IControllersTable.CONTROLLER,
			IControllersTable.TITLEKEY, IControllersTable.ICOKEY, IControllersTable.SELECTED_ICOKEY, IControllersTable.ORDERING,
			IControllersTable.VISIBLE, IControllersTable.ACTIVE, IControllersTable.COMPONENT, IControllersTable.CLASS_COMPONENT,
			IControllersTable.HAS_DETAIL, IControllersTable.HAS_DISTANCE, IControllersTable.HAS_LOGIN,
			IControllersTable.HAS_INTERNAL_LOGIN, "instance_id", "mainCategory", "controller_args", "terms_url", "tutorial_key");

	/** Settings images kept in the database: setting key (or file name) and the image bytes. */
	private static final String CREATE_SETTINGS_IMAGES_TABLE = CREATE_TABLE + IF_NOT_EXIST + TABLE_APP_SETTING
			+ ROW_ID + "key VARCHAR NOT NULL UNIQUE,image BLOB)";

	/** Favorite type to the table holding its content. */
	private static final HashMap<String, String> FAVORITE_TABLES = new HashMap<String, String>();
	static {
		FAVORITE_TABLES.put("courses", TABLE_ACTIVITIES_PLANNING);
		FAVORITE_TABLES.put("location", TABLE_LOCATIONS);
		FAVORITE_TABLES.put("poi", TABLE_LOCATIONS);
		FAVORITE_TABLES.put("news", TABLE_NEWS.trim());
		FAVORITE_TABLES.put("events", TABLE_EVENTS);
		FAVORITE_TABLES.put("video", TABLE_VIDEO_GALLERY);
		FAVORITE_TABLES.put("product", TABLE_PRODUCT);
		FAVORITE_TABLES.put("ecommerce_product", TABLE_PRODUCT);
	}

	private static final String TRUE_VALUES = " IN ('1','yes','true')";
	private static final String ORDER_BY_ORDERING = " ORDER BY CAST(ordering AS INTEGER)";

	/** Column name to "needs a value" (no default), per table, read once. */
	private final HashMap<String, HashMap<String, Boolean>> tableColumns = new HashMap<String, HashMap<String, Boolean>>();

	private SQLiteHelper(Context context) {
		super(context, new File(PathManager.getInstance(context).getDBPath(), DATABASE_NAME).getAbsolutePath(), null, DATABASE_VERSION);
	}

	public static synchronized SQLiteHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SQLiteHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String query : CREATE_TABLES_QUERIES) {
			db.execSQL(query);
		}
		StringBuilder controllers = new StringBuilder(CREATE_TABLE + IF_NOT_EXIST + TABLE_APP_CONTROLLERS + "(");
		for (int i = 0; i < CONTROLLER_COLUMNS.size(); i++) {
			controllers.append(i == 0 ? "" : ",").append(CONTROLLER_COLUMNS.get(i)).append(" VARCHAR DEFAULT ''");
		}
		db.execSQL(controllers.append(")").toString());
		db.execSQL(CREATE_SETTINGS_IMAGES_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	private Cursor query(String sql, String... args) {
		return getWritableDatabase().rawQuery(sql, args);
	}

	/**
	 * The columns of a content table (name to true when it has no default), or null for an unknown
	 * table.
	 */
	private synchronized HashMap<String, Boolean> getColumns(String table) {
		if (table == null || !table.trim().matches("[A-Za-z0-9_]+")) {
			return null;
		}
		table = table.trim();
		HashMap<String, Boolean> columns = tableColumns.get(table);
		if (columns == null) {
			columns = new HashMap<String, Boolean>();
			Cursor c = query("PRAGMA table_info(" + table + ")");
			while (c.moveToNext()) {
				boolean primaryKey = c.getInt(c.getColumnIndex("pk")) != 0;
				if (!primaryKey) {
					columns.put(c.getString(c.getColumnIndex("name")), c.isNull(c.getColumnIndex("dflt_value")));
				}
			}
			c.close();
			if (columns.isEmpty()) {
				return null;
			}
			tableColumns.put(table, columns);
		}
		return columns;
	}

	private Cursor emptyCursor() {
		return query("SELECT 0 AS id WHERE 0");
	}

	/**
	 * Inserts the rows into table, replacing a row with the same uniqueid. Only the table's columns
	 * are kept; columns without a default get "" when the row lacks them. relatedImages (may be
	 * null) are stored in app_relatedimages for the first row's uniqueid.
	 */
	public void createOrUpdate(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows, CopyOnWriteArrayList<String> relatedImages,
			String table, String synchronizedFlag) {
		HashMap<String, Boolean> columns = getColumns(table);
		if (columns == null || rows == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (ConcurrentHashMap<String, String> row : rows) {
				ContentValues values = new ContentValues();
				for (Map.Entry<String, Boolean> column : columns.entrySet()) {
					String value = row.get(column.getKey());
					if (value != null) {
						values.put(column.getKey(), value);
					} else if (column.getValue()) {
						values.put(column.getKey(), "");
					}
				}
				if (columns.containsKey(SYNCED)) {
					values.put(SYNCED, synchronizedFlag);
				}
				db.insertWithOnConflict(table.trim(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			if (relatedImages != null && rows.size() > 0 && rows.get(0).get(UNIQUEID) != null) {
				String uniqueId = rows.get(0).get(UNIQUEID);
				db.delete(TABLE_APP_RELATED_IMAGE, "uniqueid = ?", new String[] { uniqueId });
				for (String image : relatedImages) {
					ContentValues values = new ContentValues();
					values.put(UNIQUEID, uniqueId);
					values.put(CONTENT, table.trim());
					values.put(IMAGE, image);
					db.insert(TABLE_APP_RELATED_IMAGE, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteData(CopyOnWriteArrayList<String> uniqueIds, String table) {
		if (uniqueIds == null || getColumns(table) == null) {
			return;
		}
		for (String uniqueId : uniqueIds) {
			getWritableDatabase().delete(table.trim(), "uniqueid = ?", new String[] { uniqueId });
		}
	}

	/**
	 * Number of rows of table matching where (null = all rows); arg fills a "?" in where.
	 */
	public int rowCounterMethod(String table, String where, String arg) {
		if (getColumns(table) == null) {
			return 0;
		}
		String sql = "SELECT COUNT(*) FROM " + table.trim();
		Cursor c;
		if (Utils.isNotEmpty(where)) {
			sql += " WHERE " + where;
			c = where.contains("?") ? query(sql, arg) : query(sql);
		} else {
			c = query(sql);
		}
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	public Cursor getLocations() {
		return query("SELECT * FROM " + TABLE_LOCATIONS + " ORDER BY name");
	}

	/**
	 * The location's name in column 0.
	 */
	public Cursor getLocationNameById(String id) {
		return query("SELECT name FROM " + TABLE_LOCATIONS + " WHERE uniqueid = ?", id);
	}

	/**
	 * Rows of table (of the category when given), at most limit of them when limit &gt; 0.
	 */
	public Cursor getLocationsByCategory(String table, String category, int limit) {
		if (getColumns(table) == null) {
			table = TABLE_LOCATIONS;
		}
		String sql = "SELECT * FROM " + table.trim();
		Cursor c;
		if (Utils.isNotEmpty(category)) {
			c = query(sql + " WHERE category = ?" + (limit > 0 ? " LIMIT " + limit : ""), category);
		} else {
			c = query(sql + (limit > 0 ? " LIMIT " + limit : ""));
		}
		return c;
	}

	public Cursor getCoursesByLocation(String locationId) {
		if (Utils.isEmpty(locationId)) {
			return query("SELECT * FROM " + TABLE_COURSES + " ORDER BY name");
		}
		return query("SELECT * FROM " + TABLE_COURSES + " WHERE location_id = ? ORDER BY name", locationId);
	}

	public Cursor getDetailByUniqueId(String table, String uniqueId) {
		if (getColumns(table) == null) {
			return emptyCursor();
		}
		return query("SELECT * FROM " + table.trim() + " WHERE uniqueid = ?", uniqueId);
	}

	public Cursor getBookingDetail(String uniqueId) {
		Cursor c = getDetailByUniqueId(TABLE_ACTIVITIES_PLANNING, uniqueId);
		if (c.getCount() > 0) return c;
		c.close();
		// A course (course detail's Book now) has no planner row: its own row, which stores no end hour.
		return query("SELECT *, '' AS hour_stop FROM " + TABLE_COURSES + " WHERE uniqueid = ?", uniqueId);
	}

	/**
	 * Activities of the location on the week day, by start hour.
	 */
	public Cursor getActivitiesItemsVersioned(String locationId, int weekDay) {
		return query("SELECT * FROM " + TABLE_ACTIVITIES_PLANNING + " WHERE location_id = ? AND weekday = ? ORDER BY hour",
				locationId == null ? "" : locationId, String.valueOf(weekDay));
	}

	public Cursor getStaff() {
		return query("SELECT * FROM " + TABLE_STAFF + " ORDER BY ordering, name");
	}

	/**
	 * One row per staff category: id, category.
	 */
	public Cursor getStaffsCategory() {
		return query("SELECT MIN(id) AS id, category FROM " + TABLE_STAFF + " WHERE category <> '' GROUP BY category ORDER BY category");
	}

	public Cursor getFilteredStaffs(String category) {
		return query("SELECT * FROM " + TABLE_STAFF + " WHERE category = ? ORDER BY ordering, name", category);
	}

	public Cursor getEvents() {
		return query("SELECT * FROM " + TABLE_EVENTS + " ORDER BY date, hour");
	}

	/**
	 * One row per event category (of the location when given): id, category.
	 */
	public Cursor getEventsCategory(String locationId) {
		String sql = "SELECT MIN(id) AS id, category FROM " + TABLE_EVENTS + " WHERE category <> ''";
		if (Utils.isNotEmpty(locationId)) {
			return query(sql + " AND location_id = ? GROUP BY category ORDER BY category", locationId);
		}
		return query(sql + " GROUP BY category ORDER BY category");
	}

	/**
	 * The stored favorites of the type with their content rows (first column: the row id).
	 */
	public Cursor getFavorites(String type) {
		String table = FAVORITE_TABLES.get(type);
		if (table == null) {
			return emptyCursor();
		}
		return query("SELECT t.* FROM " + TABLE_APP_FAVORITES + " f JOIN " + table + " t ON t.uniqueid = f.uniqueid WHERE f.type = ? ORDER BY f.id",
				type);
	}

	/**
	 * False when the item is already a favorite.
	 */
	public boolean addFavorites(String uniqueId, String type) {
		ContentValues values = new ContentValues();
		values.put(UNIQUEID, uniqueId);
		values.put(TYPE, type);
		return getWritableDatabase().insertWithOnConflict(TABLE_APP_FAVORITES, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	public void deleteFavorite(String uniqueId) {
		getWritableDatabase().delete(TABLE_APP_FAVORITES, "uniqueid = ?", new String[] { uniqueId });
	}

	/**
	 * The image bytes stored for the setting key (column 0).
	 */
	public Cursor getImageFromSettings(String key) {
		return query("SELECT image FROM " + TABLE_APP_SETTING + " WHERE key = ?", key == null ? "" : key);
	}

	/**
	 * The image bytes stored under the setting key or under its value (the image file name).
	 */
	public Cursor getImageFromDB(String key) {
		String fileName = key == null ? null : IPConstants.app_settings.get(key);
		return query("SELECT image FROM " + TABLE_APP_SETTING + " WHERE key = ? OR key = ?", key == null ? "" : key,
				fileName == null ? "" : fileName);
	}

	/**
	 * The navigation controllers: visible and active, by ordering.
	 */
	public Cursor getControllers() {
		return getControllers(true, true);
	}

	public Cursor getControllers(boolean visible, boolean active) {
		return query("SELECT * FROM " + TABLE_APP_CONTROLLERS + " WHERE LOWER(visible)" + (visible ? "" : " NOT") + TRUE_VALUES
				+ " AND LOWER(active)" + (active ? "" : " NOT") + TRUE_VALUES + ORDER_BY_ORDERING);
	}

	public Cursor getAllControllers() {
		return query("SELECT * FROM " + TABLE_APP_CONTROLLERS + ORDER_BY_ORDERING);
	}

	public Cursor getControllerById(String id) {
		return query("SELECT * FROM " + TABLE_APP_CONTROLLERS + " WHERE id = ?", id == null ? "" : id);
	}

	public Cursor getControllerByName(String androidController) {
		return query("SELECT * FROM " + TABLE_APP_CONTROLLERS + " WHERE android_controller = ?" + ORDER_BY_ORDERING,
				androidController == null ? "" : androidController);
	}

	public Cursor getControllerByNameDefault(String androidController) {
		return getControllerByName(androidController);
	}

	public Cursor getControllerByInstance(String instance) {
		return query("SELECT * FROM " + TABLE_APP_CONTROLLERS + " WHERE instance_id = ?", instance == null ? "" : instance);
	}

	/**
	 * The value of field (column 0) of the controller named androidController.
	 */
	public Cursor getControllerParam(String androidController, String field) {
		if (!CONTROLLER_COLUMNS.contains(field)) {
			return emptyCursor();
		}
		return query("SELECT " + field + " FROM " + TABLE_APP_CONTROLLERS + " WHERE android_controller = ?",
				androidController == null ? "" : androidController);
	}

	/**
	 * Controllers that carry a class_component (category screens standing for a component).
	 */
	public Cursor getCategoriesControllersWithComponents() {
		return query("SELECT * FROM " + TABLE_APP_CONTROLLERS + " WHERE class_component <> ''" + ORDER_BY_ORDERING);
	}

	/**
	 * Stores the controllers of the settings download. Values are kept as text: whole numbers
	 * without ".0", objects and arrays as JSON.
	 */
	public void insertControllers(HashMap<String, Object>[] controllers) {
		if (controllers == null) {
			return;
		}
		Gson gson = new Gson();
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (HashMap<String, Object> controller : controllers) {
				if (controller == null) {
					continue;
				}
				ContentValues values = new ContentValues();
				for (String column : CONTROLLER_COLUMNS) {
					Object value = controller.get(column);
					String text;
					if (value == null) {
						text = "";
					} else if (value instanceof String) {
						text = (String) value;
					} else if (value instanceof Number) {
						text = Utils.parseFloatString(String.valueOf(value));
					} else if (value instanceof Map || value instanceof List) {
						text = gson.toJson(value);
					} else {
						text = String.valueOf(value);
					}
					values.put(column, text);
				}
				db.insert(TABLE_APP_CONTROLLERS, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteAllControllers() {
		getWritableDatabase().delete(TABLE_APP_CONTROLLERS, null, null);
	}
}
