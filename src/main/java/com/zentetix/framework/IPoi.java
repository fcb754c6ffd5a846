package com.zentetix.framework;

/**
 * Marker of the screens that show points of interest.
 */
public interface IPoi {
}
