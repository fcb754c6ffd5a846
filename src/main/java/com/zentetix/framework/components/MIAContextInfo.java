/*
 * Declares MIAContextInfo as a class with no fields or methods.
 */
package com.zentetix.framework.components;

public class MIAContextInfo {
}
