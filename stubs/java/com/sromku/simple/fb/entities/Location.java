// Stand-in for the Simple Facebook library's com.sromku.simple.fb.entities.Location (sign-in service).
package com.sromku.simple.fb.entities;

public class Location {

	private final String name;

	public Location(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
