// Stand-in for the Simple Facebook library's com.sromku.simple.fb.entities.Profile (sign-in
// service): the signed-in user's fields, from the stand-in's data file or a test (see SimpleFacebook).
package com.sromku.simple.fb.entities;

/**
 * Holds one Facebook user's fields, each set once by the constructor; every getter returns its
 * field as given.
 */
public class Profile {

	private final String id, name, firstName, middleName, lastName, email, birthday, gender, locale;
	private final Location location;

	public Profile(String id, String name, String firstName, String middleName, String lastName, String email,
			String birthday, String gender, String locale, Location location) {
		this.id = id;
		this.name = name;
		this.firstName = firstName;
		this.middleName = middleName;
		this.lastName = lastName;
		this.email = email;
		this.birthday = birthday;
		this.gender = gender;
		this.locale = locale;
		this.location = location;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGender() {
		return gender;
	}

	public String getLocale() {
		return locale;
	}

	public Location getLocation() {
		return location;
	}
}
