package com.zentetix.framework;

/**
 * Filter for the club chooser, handed from ChangeLocationView to ChangeLocationPopup.setLocations.
 * No member of it is read in the code.
 */
public class LocationFilterItem {
}
