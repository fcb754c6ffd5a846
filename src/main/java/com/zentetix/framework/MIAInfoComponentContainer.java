/*
 * Adds no members and behaves exactly as ComponentContainer under its own type name.
 */
package com.zentetix.framework;

public class MIAInfoComponentContainer extends ComponentContainer
{

	
}
