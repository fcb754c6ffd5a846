/*
 * Adds no members, leaving all behavior to ComponentContainer.
 */
package com.zentetix.framework;

public class LoyaltySummaryActivity extends ComponentContainer {

}
