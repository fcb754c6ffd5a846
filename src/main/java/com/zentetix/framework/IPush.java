package com.zentetix.framework;

/**
 * Marker of the classes that take part in push handling.
 */
public interface IPush {
}
