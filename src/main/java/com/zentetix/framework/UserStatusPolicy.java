/*
 * Enumerates ten user status values, with UNDEFINED as an explicit unknown case.
 */
package com.zentetix.framework;

public enum UserStatusPolicy {
	CHECKEDIN, CHECKABLE, ENQUEUED, BOOKABLE, QABLE, BOOKED, UNDEFINED, CANCELED, EXPIRED, AVAILABLE
}
