/*
 * Tests screens the app builds from JSON component descriptions: lists bound to details, category
 * drill-down, dynamic forms and the loyalty points flow. The first tests launch the app through
 * AppDriver, navigate by visible text and check what ComponentsEndpoints recorded. The last tests
 * build the validator, the data binder and the action manager directly from Gson-parsed JSON on a
 * bare activity, with no launch. Many assertions pass app.texts() as their message so a failure
 * prints what the screen showed.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.gson.Gson;
import com.zentetix.framework.components.ComponentWrapper;
import com.zentetix.framework.components.DataModel;
import com.zentetix.framework.components.MIADataBinder;
import com.zentetix.framework.components.actions.MIAActionsManager;
import com.zentetix.framework.components.MIAFieldValidator;
import com.zentetix.framework.components.MIAFieldValidator.VALIDATION_TYPE;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.backend.AppDriver;
import stubs.backend.AppTestRunner;
import stubs.backend.server.ComponentsEndpoints;

/** JSON-built screens, dynamic forms, loyalty and the rules they rest on. */
@RunWith(AppTestRunner.class)
public class ComponentsTest {

	/**
	 * Driver of the running test, closed after each test when set.
	 */
	private AppDriver app;

	@After
	public void close() {
		if (app != null) app.close();
	}

	/** Scrolls the dashboard to its end, as a user does, and taps the module. */
	private void openModule(String title) throws Exception {
		((android.widget.AbsListView) app.current().findViewById(R.id.gvTool)).setSelection(NavigationFactory.getControllers(app.app).size() - 1);
		// settle lets the grid lay out the newly visible tiles. tap finds by text, so the tile
		// must exist as a view.
		app.settle();
		app.tap(title);
	}

	@Test
	public void listRowOpensItsBoundDetail() throws Exception {
		app = AppDriver.launch();
		app.tap("Club info");
		assertTrue(app.current() instanceof ComponentContainer);
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.contains("Summer tournament") && texts.contains("Kids camp") && texts.contains("01/06/2024"));
		app.tap("New padel courts");
		assertTrue(app.current() instanceof MIAInfoComponentContainer);
		texts = app.texts();
		assertTrue(texts.toString(), texts.contains("New padel courts") && texts.contains("Open every day"));
		app.tap("<back>");
		// scrolled to its end, the list asks the next page: the four news, once each
		android.view.View row = app.find("Kids camp");
		while (!(row.getParent() instanceof android.widget.ListView)) row = (android.view.View) row.getParent();
		// Climbs from the row's view up to the ListView that holds it.
		android.widget.ListView list = (android.widget.ListView) row.getParent();
		list.setSelection(list.getCount() - 1);
		app.settle();
		List<Object> titles = new ArrayList<Object>();
		// Header views are skipped. Each remaining item is a map whose "title" is collected.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) titles.add(((java.util.Map<?, ?>) list.getItemAtPosition(i)).get("title"));
		assertEquals("[Summer tournament, New padel courts, Kids camp, Members dinner]", titles.toString());
	}

	@Test
	public void categoriesDrillDownToTheLeafDetail() throws Exception {
		app = AppDriver.launch();
		openModule("Sports");
		assertTrue(app.current() instanceof MIACategoriesCCViewController);
		assertTrue(app.texts().toString(), app.texts().contains("Swimming pool"));
		Activity top = app.current();
		app.tap("Racket sports");
		// A drill-down opens a new instance of the same categories controller, showing only the
		// chosen category's children.
		assertTrue(app.current() instanceof MIACategoriesCCViewController && app.current() != top);
		assertTrue(app.texts().toString(), app.texts().contains("Tennis") && !app.texts().contains("Swimming pool"));
		app.tap("Padel");
		assertTrue(app.current() instanceof MIAInfoComponentContainer);
		assertTrue(app.texts().toString(), app.texts().contains("2 covered courts"));
		// The leaf's detail is fetched by its uniqid c12.
		assertTrue(app.backend.requests().toString().contains("detail.php?uniqid=c12"));
	}

	@Test
	public void formIsRefusedWithAnEmptyRequiredFieldAndSentWhenComplete() throws Exception {
		app = AppDriver.launch();
		openModule("Contact us");
		assertTrue(app.current() instanceof MIAFormActivity);
		((EditText) app.current().findViewById(R.id.label1)).setText("Mario");
		// The date and time fields are found by their placeholder text and filled directly.
		app.find("Pick a day").setText("12-07-2024");
		app.find("Pick a time").setText("18:30");
		int before = ComponentsEndpoints.get().submissions.size();
		app.tap("Send");
		// The club chooser still shows its placeholder, so the form is refused.
		assertNotNull(app.find("Some fields are missing or not valid."));
		// Refusal sends nothing, so the submission count is unchanged.
		assertEquals(before, ComponentsEndpoints.get().submissions.size());
		app.tap("OK");
		// The option list returns the chosen club to the form.
		app.tap("Choose a club");
		assertTrue(app.current() instanceof MIAOptionList);
		app.tap("Roma");
		assertTrue(app.current() instanceof MIAFormActivity);
		app.tap("Send");
		assertNotNull(app.texts().toString(), app.find("Your request was sent."));
		String sent = ComponentsEndpoints.get().submissions.get(before);
		// the form is sent with PUT, as its request mode says
		assertTrue(app.backend.requests().toString(), app.backend.requests().toString().contains("PUT api.appbuilder.example/v2/components/form.php"));
		// The submitted body nests the form's fields under "contact".
		com.google.gson.JsonObject form = com.google.gson.JsonParser.parseString(sent).getAsJsonObject().getAsJsonObject("contact");
		// The values are joined so one assertion covers them. The club is sent as its code RM
		// rather than the label Roma, and newsletter is false because it was never ticked.
		assertEquals(sent, "RM|Mario|18:30|false", form.get("club").getAsString() + "|" + form.get("name").getAsString()
				+ "|" + form.get("time").getAsString() + "|" + form.get("newsletter").getAsString());
	}

	private void logIn() throws Exception {
		app = AppDriver.launch();
		app.tap("Log in");
		((EditText) app.current().findViewById(R.id.etAccount)).setText("mario.rossi@example.com");
		((EditText) app.current().findViewById(R.id.etPwd)).setText("Secret123");
		app.tap("Login");
		while (!(app.current() instanceof DashBoardActivity)) app.tap("<back>");
		openModule("Loyalty");
		assertTrue(app.current() instanceof LoyaltyHomeActivity);
	}

	@Test
	public void awardsRefusedToAGuestLeaveNoLoadingDialogUp() throws Exception {
		app = AppDriver.launch();
		openModule("Loyalty");
		app.tap("Awards catalogue");
		assertTrue(app.current() instanceof LoyaltyAwardsActivity);
		// A guest is refused the awards, and no loading dialog may remain showing.
		assertNull(app.dialog());
	}

	@Test
	public void redeemingAnAwardLowersThePoints() throws Exception {
		logIn();
		// The balance is read from the endpoint rather than fixed, so the test holds whatever
		// earlier tests did to it.
		int points = ComponentsEndpoints.get().points("u1001");
		assertTrue(app.texts().toString(), app.texts().contains(String.valueOf(points)));
		app.tap("Awards catalogue");
		assertTrue(app.current() instanceof LoyaltyAwardsActivity);
		app.tap("Tennis lesson");
		assertTrue(app.current() instanceof LoyaltyAwardsDetailActivity);
		app.tap("Redeem at Tennis desk for 250 points.");
		app.tap("Redeem");
		assertNotNull(app.texts().toString(), app.find("Award redeemed"));
		// The endpoint's balance drops by exactly the award's 250 points.
		assertEquals(points - 250, ComponentsEndpoints.get().points("u1001"));
		app.tap("OK");
		// Two backs lead to the loyalty home, where the summary shows the new balance.
		app.tap("<back>");
		app.tap("<back>");
		app.tap("Points summary");
		assertTrue(app.current() instanceof LoyaltySummaryActivity);
		assertTrue(app.texts().toString(), app.texts().contains(String.valueOf(points - 250)));
	}

	@Test
	public void redeemedAwardShowsTheQrCodeOfItsVoucher() throws Exception {
		logIn();
		app.tap("My redeemed awards");
		app.tap("Welcome gift");
		assertTrue(app.current() instanceof LoyaltyCodeActivity);
		assertTrue(app.texts().toString(), app.texts().contains("a0-1") && app.texts().contains("Redeemed"));
		// The bitmap is taken from the image view that shows the code.
		Bitmap qr = ((BitmapDrawable) ((ImageView) app.current().findViewById(R.id.code)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// The QR is decoded from the pixels with ZXing.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		// The decoded text contains the user id u1001 and the voucher code a0-1 shown on screen.
		assertEquals("Vu1001-a0-1", text);
	}

	/**
	 * Wraps one rule in a validator list and reports whether the text passes it.
	 */
	private static boolean valid(VALIDATION_TYPE type, Object value, String text) {
		ArrayList<ValidatorModel> v = new ArrayList<ValidatorModel>();
		v.add(new ValidatorModel(type, value, text));
		return new MIAFieldValidator(v).isValid();
	}

	@Test
	public void validatorsRefuseEmptyPlaceholderAndShortTexts() {
		assertFalse(valid(VALIDATION_TYPE.NOT_EMPTY, null, ""));
		assertFalse(valid(VALIDATION_TYPE.NOT_EMPTY, null, null));
		assertTrue(valid(VALIDATION_TYPE.NOT_EMPTY, null, "RM"));
		// NOT_EQUAL ignores case, so "pick a DAY" matches the placeholder and is refused.
		assertFalse(valid(VALIDATION_TYPE.NOT_EQUAL, "Pick a day", "pick a DAY"));
		assertTrue(valid(VALIDATION_TYPE.NOT_EQUAL, "Pick a day", "12-07-2024"));
		// MIN_LENGTH 3 refuses the two-character "ab".
		assertFalse(valid(VALIDATION_TYPE.MIN_LENGTH, 3, "ab"));
		assertTrue(valid(VALIDATION_TYPE.IS_NUMBER, null, "123"));
	}

	@Test
	public void binderWritesStringsNumbersAndDatesInTheirFormats() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Gson gson = new Gson();
		// A list_view component whose rows target the detail uid d.
		ComponentWrapper.ComponentModel c = gson.fromJson("{\"name\":\"list_view\",\"uid\":\"l\",\"target_uid\":\"d\",\"args\":{}}",
				ComponentWrapper.ComponentModel.class);
		DataModel m = gson.fromJson("{\"data\":[{\"award_name\":\"Free drink\",\"award_points\":120.0},"
				+ "{\"title\":\"warning\",\"subtitle\":\"x\",\"date\":\"2024-06-01\"},{\"title\":\"T\",\"date\":\"0\"}],"
				+ "\"bindings\":[{\"name\":\"award\",\"template\":\"award_row\",\"descriptor\":[{\"type\":\"string\",\"field\":\"award_name\",\"target\":\"award_name\"},"
				+ "{\"type\":\"number\",\"field\":\"award_points\",\"target\":\"award_points\"}]},"
				+ "{\"name\":\"news\",\"template\":\"news_row\",\"descriptor\":[{\"type\":\"string\",\"field\":\"title\",\"target\":\"title\"},"
				+ "{\"type\":\"date\",\"field\":\"date\",\"target\":\"date\",\"format\":\"dd/MM/yyyy\"}]}]}", DataModel.class);
		// Rows 1 and 2 choose the news binding by name. Row 0 has no binder_name and is still
		// bound with the award fields, as asserted next.
		m.getData()[1].put("binder_name", "news");
		m.getData()[2].put("binder_name", "news");
		MIADataBinder b = new MIADataBinder(a, m, c, new HashMap<String, Object>(), null, null);
		// bindData(null, position) builds a new row view for that data row.
		android.view.View award = b.bindData(null, 0);
		assertEquals("Free drink", ((TextView) award.findViewWithTag("award_name")).getText().toString());
		// The number 120.0 is shown without decimals.
		assertEquals("120", ((TextView) award.findViewWithTag("award_points")).getText().toString());
		android.view.View news = b.bindData(null, 1);
		assertEquals("Warning", ((TextView) news.findViewWithTag("title")).getText().toString()); // a string resource name
		// "2024-06-01" is reparsed and shown in the binding's dd/MM/yyyy format.
		assertEquals("01/06/2024", ((TextView) news.findViewWithTag("date")).getText().toString());
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault());
		// The date "0" is taken as epoch milliseconds. The expected text is formatted in the same
		// default locale and time zone, so the test holds in any zone.
		assertEquals(f.format(new java.util.Date(0)), ((TextView) b.bindData(null, 2).findViewWithTag("date")).getText().toString());
	}

	@Test
	public void actionsAreDispatchedByTheirClassName() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// "class" names the action to run. The "$mia.res.string.loading" message refers to a
		// string resource that the action resolves.
		HashMap<String, Object> conf = new Gson().fromJson(
				"{\"class\":\"showalert\",\"args\":{\"title\":\"Hello\",\"message\":\"$mia.res.string.loading\"}}", HashMap.class);
		MIAActionsManager.executeAction(a, conf, null, null);
		// Runs the main looper so the posted dialog is actually shown.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		assertEquals("Loading…", org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage().toString());
	}
}
