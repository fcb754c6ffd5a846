package com.zentetix.framework;

/**
 * Marker of the database definitions (joined into IDataBase).
 */
public interface ISqlStrings {
}
