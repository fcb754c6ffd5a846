/*
 * Checks the app's first start against the backend and the pure helpers it relies on: the
 * dashboard shows the served controllers and the downloaded settings and controllers are stored,
 * ColorParser reads its colour forms, and SettingsManager skips empty settings and deletes the
 * image files of removed ones. Each test that launches the app gets its own driver, closed by
 * close.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import stubs.backend.AppDriver;
import stubs.backend.AppTestRunner;

/** The app's start and the rules it rests on. */
@RunWith(AppTestRunner.class)
public class StartTest {

	private AppDriver app;

	@After
	public void close() {
		if (app != null) app.close();
	}

	@Test
	public void startOpensTheDashboardWithTheServedControllers() throws Exception {
		app = AppDriver.launch();

		assertTrue(app.current() instanceof DashBoardActivity);
		List<String> texts = app.texts();
		// The dashboard shows a cell per served controller, found by its text.
		assertTrue(texts.toString(), texts.contains("Planner") && texts.contains("Courses") && texts.contains("Events"));
		// the settings were stored and the controllers of the download replaced the local ones
		assertEquals("dashboard", SettingsManager.getInstance().get("app_std_root_controller_type"));
		// The controller row is looked up in the database by its class name.
		assertEquals("BookingDaySelectionActivity",
				SettingsManager.getInstance().getControllerByNameFromDB("BookingDaySelectionActivity").get("android_controller"));
		assertTrue(app.backend.requests().toString().contains("getsettings.php"));
	}

	@Test
	public void colorsAreReadInTheirShortLongAndAlphaForms() {
		// The three-digit form doubles each digit: #123 becomes 11 22 33.
		assertEquals(Color.rgb(0x11, 0x22, 0x33), ColorParser.parseColor("#123"));
		// The leading # is optional.
		assertEquals(Color.rgb(0x12, 0x34, 0x56), ColorParser.parseColor("123456"));
		// Eight digits put alpha first.
		assertEquals(Color.argb(0x80, 0x12, 0x34, 0x56), ColorParser.parseColor("#80123456"));
		assertEquals(Color.TRANSPARENT, ColorParser.parseColor("clear"));
		// Unreadable input returns the given default.
		assertEquals(Color.RED, ColorParser.parseColor("not a colour", Color.RED));
		// A float alpha scales 255: 0.5 gives 0x80 here.
		assertEquals(Color.argb(0x80, 0xff, 0, 0), ColorParser.parseColor("ff0000", 0.5f));
	}

	@Test
	public void emptySettingsAreSkippedAndDeletedSettingsLoseTheirImages() throws Exception {
		app = AppDriver.launch();
		SettingsManager settings = SettingsManager.getInstance();
		ArrayList<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();
		list.add(setting("old_logo", "old_logo.png", "image"));
		list.add(setting("empty_one", "", "string"));
		settings.saveAllSettings(list);
		File image = new File(PathManager.getInstance(app.app).getImgDir(), "old_logo.png");
		image.getParentFile().mkdirs();
		// The image file is created after saving so that removal has a file to delete.
		new FileOutputStream(image).close();

		// A setting with an empty value is not stored.
		assertFalse(settings.containsKey("empty_one"));
		HashMap<String, String> deleted = new HashMap<String, String>();
		// The map gives each removed key its type; the "image" type also deletes the file from the
		// image directory.
		deleted.put("old_logo", "image");
		settings.removeDeletedSettings(deleted);

		assertNull(settings.getAllSavedSettings().get("old_logo"));
		assertFalse(image.exists());
	}

	/**
	 * Builds the key, value and type row shape that saveAllSettings takes.
	 */
	private static Hashtable<String, String> setting(String key, String value, String type) {
		Hashtable<String, String> h = new Hashtable<String, String>();
		h.put("key", key);
		h.put("value", value);
		h.put("type", type);
		return h;
	}
}
