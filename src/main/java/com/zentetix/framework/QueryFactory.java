package com.zentetix.framework;

/**
 * Table names used by the detail queries; same values as the ITable constants.
 */
public class QueryFactory {
	public static final String TABLE_NAME_COURSES = ITable.TABLE_COURSES;
	public static final String TABLE_NAME_ACTIVITIES_PLANNING = ITable.TABLE_ACTIVITIES_PLANNING;
}
