/*
 * Holds extra read-only queries on the app_locations table, run through the SQLiteHelper passed
 * in.
 */
package com.zentetix.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DBHelperExtended implements IDataBase{
	/********************************************************************/
	// desc : this method is used to get location category data .
	/********************************************************************/
	public static Cursor getLocationsCategory(SQLiteHelper dbhelper){
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		// Grouping by category returns one row per distinct category; the caller owns and must
		// close the Cursor.
		return db.rawQuery("SELECT category FROM app_locations GROUP BY category", null);
	}
}
