/*
 * Adds nothing to ComponentContainer, so its behavior is all inherited.
 */
package com.zentetix.framework;

public class LoyaltyAwardsActivity extends ComponentContainer {

}
