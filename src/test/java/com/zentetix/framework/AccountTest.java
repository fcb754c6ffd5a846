/*
 * Drives the app through its account flows with AppDriver against the Backend server: password
 * login and logout, login field checks, sign-up, Facebook sign-in for an unknown and a known
 * profile, In4You login and skip, the login gate before a protected screen, and login forced at
 * startup. Each test launches its own app; the @Before resets the Facebook session and test
 * profile and restores the stub.facebook property, and @After closes the app.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.Session;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;


import stubs.backend.AppDriver;
import stubs.backend.AppTestRunner;
import stubs.backend.server.AccountEndpoints;
import stubs.backend.server.Backend;

/** Log in / out and the login gate, sign-up, Facebook sign-in, In4You login, field checks. */
@RunWith(AppTestRunner.class)
public class AccountTest {

	/**
	 * Read once at class load, so a test that clears the property still has it restored before the
	 * next test.
	 */
	private static final String FB_ACCOUNT = System.getProperty("stub.facebook");
	private AppDriver app;

	@Before
	public void freshSession() throws Exception {
		Session.setActiveSession(null);
		SimpleFacebook.setTestProfile(null, null);
		// System.setProperty throws NullPointerException on a null value, so stub.facebook must be
		// set when the class loads.
		System.setProperty("stub.facebook", FB_ACCOUNT);
	}

	@After
	public void close() {
		// app is still null when a test fails before launch.
		if (app != null)
			app.close();
	}

	/** Makes the app download the settings again (it keeps them between tests when unchanged). */
	private static void touch(JsonObject data) {
		// Raises dbtimestamp by one (for example 41 becomes 42); the lock guards this
		// read-modify-write on the shared settings object.
		synchronized (data) {
			data.addProperty("dbtimestamp", data.get("dbtimestamp").getAsLong() + 1);
		}
	}

	private void type(int id, String text) {
		((EditText) app.current().findViewById(id)).setText(text);
	}

	/**
	 * Works on any screen using the etAccount and etPwd ids, which the In4You test relies on.
	 */
	private void login(String email, String pwd) throws Exception {
		type(R.id.etAccount, email);
		type(R.id.etPwd, pwd);
		app.tap("Login");
	}

	private String user(String key) {
		// Reads what the app stored for the logged-in user through the UserData singleton.
		return UserData.getInstance(app.app).getUserData(key);
	}

	@Test
	public void logInWithWrongThenRightPasswordAndLogOut() throws Exception {
		app = AppDriver.launch();
		app.tap("Log in");
		assertTrue(app.current() instanceof LoginViewActivity);
		login("mario.rossi@example.com", "wrong");
		assertNotNull(app.find("Wrong e-mail or password. Please try again."));
		// A failed login must leave no token stored.
		assertFalse(SessionProvider.haveLoginToken(app.app));
		app.tap("OK");
		// The padded, differently capitalised address must still succeed, so login tolerates
		// surrounding spaces and case in the e-mail.
		login(" Mario.Rossi@example.com ", "Secret123");
		assertFalse(app.current() instanceof LoginViewActivity);
		assertEquals("Mario", user(UserData.KEY_USER_FIRST_NAME));
		// Only the token is kept, not the password; the Backend maps that token back to the user's
		// uniqid.
		assertEquals("", user(UserData.KEY_PASSWORD));
		assertEquals("u1001", AccountEndpoints.get().userForToken(user(UserData.KEY_TOKEN)).get("uniqid").getAsString());
		SessionProvider.logout(app.app);
		assertFalse(SessionProvider.haveLoginToken(app.app));
	}

	@Test
	public void loginFieldRules() throws Exception {
		app = AppDriver.launch();
		app.tap("Log in");
		LoginViewActivity a = (LoginViewActivity) app.current();
		EditText email = (EditText) a.findViewById(R.id.etAccount), pwd = (EditText) a.findViewById(R.id.etPwd);
		// Request count before the invalid attempts; the loop at the end checks none of them
		// reached dologin.
		int before = app.backend.requests().size();
		// A whitespace-only e-mail counts as empty; each case checks the error text set on the
		// field.
		login("  ", "x");
		assertEquals(a.getString(R.string.lg_input_email_empty), String.valueOf(email.getError()));
		login("not-an-email", "x");
		assertEquals(a.getString(R.string.lg_input_email_invalid), String.valueOf(email.getError()));
		login("mario.rossi@example.com", "");
		assertEquals(a.getString(R.string.lg_input_pwd_empty), String.valueOf(pwd.getError()));
		for (String r : app.backend.requests().subList(before, app.backend.requests().size()))
			assertFalse(r, r.contains("dologin"));
	}

	@Test
	public void registerThenLogIn() throws Exception {
		app = AppDriver.launch();
		app.tap("Log in");
		app.tap("Register");
		assertTrue(app.current() instanceof RegistrationViewActivity);
		// Submitting the empty form flags the name field.
		app.tap("Sign up");
		assertNotNull(((EditText) app.current().findViewById(R.id.etName)).getError());
		type(R.id.etName, "Anna");
		type(R.id.etSurname, "Verdi");
		type(R.id.etAccount, "anna.verdi@example.com");
		type(R.id.etPwd, "pw-anna");
		app.tap("Sign up");
		// A finished sign-up leaves both the registration and login screens with the user logged
		// in.
		assertFalse(app.current() instanceof RegistrationViewActivity || app.current() instanceof LoginViewActivity);
		assertEquals("Verdi", user(UserData.KEY_USER_SURNAME));
		SessionProvider.logout(app.app);
		app.tap("Log in");
		login("anna.verdi@example.com", "pw-anna");
		assertFalse(app.current() instanceof LoginViewActivity);
		assertEquals("anna.verdi@example.com", user(UserData.KEY_EMAIL));
	}

	@Test
	public void facebookWithoutProfileFails() throws Exception {
		System.clearProperty("stub.facebook"); // the sign-in stand-in has no account
		app = AppDriver.launch();
		app.tap("Log in");
		app.tap("Log in with Facebook");
		// With no profile the sign-in fails with a generic error and the login screen stays on
		// top.
		assertNotNull(app.find("An unknown error occurred"));
		assertTrue(app.current() instanceof LoginViewActivity);
		assertFalse(SessionProvider.haveLoginToken(app.app));
	}

	@Test
	public void facebookNewUserSignsUpAndKnownUserLogsIn() throws Exception {
		app = AppDriver.launch(); // the stand-in signs in its data's account, Luca Neri (new)
		app.tap("Log in");
		app.tap("Log in with Facebook");
		// A profile the Backend does not know opens the Facebook sign-up screen with the name
		// filled in.
		assertTrue(app.current() instanceof FacebookRegistrationActivity);
		assertEquals("Luca", ((EditText) app.current().findViewById(R.id.etName)).getText().toString());
		app.tap("Sign up");
		assertFalse(app.current() instanceof FacebookRegistrationActivity);
		assertEquals("https://graph.facebook.com/555666/picture?type=large", user(UserData.KEY_USER_FB_IMG_URL));

		SessionProvider.logout(app.app);
		// A profile the Backend already knows logs in directly, with no sign-up screen, and sets
		// fb_login.
		SimpleFacebook.setTestProfile(new Profile("100200300", "Giulia Bianchi", "Giulia", "", "Bianchi",
				"giulia.bianchi@example.com", "", "female", "it_IT", null), "fb-token-2");
		app.tap("Log in");
		app.tap("Log in with Facebook");
		assertFalse(app.current() instanceof LoginViewActivity);
		assertEquals("u1002", user(UserData.KEY_UNIQUEID));
		assertTrue(AppPreference.getInstance(app.app).getBoolean("fb_login"));
	}

	@Test
	public void in4YouLoginAndSkip() throws Exception {
		app = AppDriver.launch();
		// The same intent is opened twice: once for the login attempts, once for the skip case.
		Intent i = new Intent(app.app, In4YouLoginActivity.class).putExtra("needOnlyToken", true);
		app.open(i);
		login("member01", "bad");
		// A rejected login shows the 401 error code; Cancel dismisses it before the retry.
		assertNotNull(app.find("Error code 401"));
		app.tap("Cancel");
		// The username is saved trimmed and lower-cased, as the member01 check below shows, and
		// auth_success holds a 32-character value.
		login("Member01 ", "club2024");
		assertFalse(app.current() instanceof In4YouLoginActivity);
		assertEquals(32, AppPreference.getInstance(app.app).getString("auth_success").length());
		assertEquals("member01", AppPreference.getInstance(app.app).getString("inforu_username"));

		app.open(i);
		// Skip leaves the screen and records skip_login as yes.
		app.tap("Skip");
		assertFalse(app.current() instanceof In4YouLoginActivity);
		assertEquals("yes", AppPreference.getInstance(app.app).getString("skip_login"));
	}

	@Test
	public void controllerWithLoginOpensLoginFirstThenAccount() throws Exception {
		app = AppDriver.launch();
		// A screen that needs login opens the login screen first; after login the app goes on to
		// the account screen.
		app.tap("My account");
		assertTrue(app.current() instanceof LoginViewActivity);
		login("mario.rossi@example.com", "Secret123");
		assertTrue(app.current() instanceof AccountActivity);
		assertNotNull(app.find("Mario Rossi"));
		// Logging out from the account screen shows the logged-out text and clears the token.
		app.tap("Log out");
		assertNotNull(app.find("You are not logged in."));
		assertFalse(SessionProvider.haveLoginToken(app.app));
	}

	@Test
	public void loginRequiredAtStartupCannotBeLeft() throws Exception {
		JsonObject setting = null;
		// Finds the app_std_require_login_at_startup entry in the Backend settings; if none
		// exists, the next line throws NullPointerException.
		for (JsonElement e : Backend.start().data.getAsJsonArray("settings"))
			if ("app_std_require_login_at_startup".equals(Backend.str(e.getAsJsonObject(), "key")))
				setting = e.getAsJsonObject();
		setting.addProperty("value", "yes");
		// The timestamp bump makes the app download the changed settings instead of keeping its
		// copy.
		touch(Backend.start().data);
		try {
			app = AppDriver.launch();
			assertTrue(app.current() instanceof LoginViewActivity);
			// Back on the forced login screen keeps it on top.
			app.tap("<back>");
			assertTrue(app.current() instanceof LoginViewActivity);
		} finally {
			// Restores the setting and bumps the timestamp again even on failure, so later tests
			// get the default settings.
			setting.addProperty("value", "no");
			touch(Backend.start().data);
		}
	}
}
