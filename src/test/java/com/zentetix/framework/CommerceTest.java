/*
 * Drives the app end to end under Robolectric against the endpoint objects in
 * stubs.backend.server, which record each reservation, payment state and upload the app sends.
 * Each test launches through start(), which keeps the driver in the shared app field so tearDown
 * can close it and reset the shared paid flag. login() writes one token both into the account
 * endpoint's session map and into UserData, so the app and the backend agree on who is logged in.
 * Results from child screens are not passed back automatically, so tests hand them back with
 * deliverResult, innermost child first.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.zentetix.miauploader.MIAMediaPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import stubs.backend.AppDriver;
import stubs.backend.AppTestRunner;
import stubs.backend.server.AccountEndpoints;
import stubs.backend.server.CommerceEndpoints;

/** Room reservation, products and PayPal, gifts and vouchers, staff, photo upload. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommerceTest {

	/**
	 * Driver of the running test. It is null until start() runs, which is why tearDown checks it.
	 */
	private AppDriver app;

	@After
	public void tearDown() {
		// The paid flag lives on the endpoint object and outlasts a test. Clearing it keeps a test
		// that set it from making the next test's checkout look paid. get() is checked because it
		// can be null.
		if (CommerceEndpoints.get() != null) CommerceEndpoints.get().setPaid(false);
		if (app != null) app.close();
	}

	private AppDriver start() throws Exception {
		app = AppDriver.launch();
		// find returns null when there is no such view, so the startup question is answered "No"
		// only when it is shown.
		if (app.find("No") != null) app.tap("No");
		return app;
	}

	/** Logs Mario in: a session of the account stand-in, stored as the app's login stores it. */
	private String login() {
		// The nanoTime suffix gives each call its own token, so a session left in the map by an
		// earlier test never matches.
		String token = "a8-" + System.nanoTime();
		// Maps the token to user id u1001. The UserData entries below carry the same token and id,
		// so requests the app signs with the stored login are accepted.
		AccountEndpoints.get().sessions.put(token, "u1001");
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(UserData.KEY_TOKEN, token);
		user.put(UserData.KEY_UNIQUEID, "u1001");
		user.put(UserData.KEY_USER_FIRST_NAME, "Mario");
		user.put(UserData.KEY_USER_SURNAME, "Rossi");
		user.put(UserData.KEY_EMAIL, "mario.rossi@example.com");
		UserData.getInstance(app.app).saveUserData(user);
		return token;
	}

	/** Hands the finished child's result to its caller, as the system does. */
	private void deliverResult(Activity parent, Activity child) throws Exception {
		// Reads the child's result code and result intent from its shadow and feeds them to the
		// parent's onActivityResult. settle then runs the work this posts.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		app.settle();
	}

	/**
	 * Sets the text directly on the current screen's field without key events. A missing id gives
	 * a null view and a NullPointerException.
	 */
	private void type(int id, String text) {
		((EditText) app.current().findViewById(id)).setText(text);
	}

	/**
	 * Counts recorded requests whose text contains pathPart. For example,
	 * count("bookReservation.php") stays 0 while the form refuses to submit.
	 */
	private int count(String pathPart) {
		int n = 0;
		for (String r : app.backend.requests()) if (r.contains(pathPart)) n++;
		return n;
	}

	@Test
	public void roomSearchReservesWithCompleteCardAndRefusesMissingField() throws Exception {
		start();
		app.tap("Rooms");
		Activity search = app.current();
		// The search field opens a city chooser whose choice comes back as an activity result.
		search.findViewById(R.id.search).performClick();
		app.settle();
		Activity cities = app.current();
		app.tap("Roma");
		// The search field only shows Roma once the chooser's result is delivered to it.
		deliverResult(search, cities);
		assertEquals("Roma", ((EditText) search.findViewById(R.id.search)).getText().toString());
		app.tap("Search");
		assertTrue(app.current() instanceof HotelListActivity);
		// Kept so the card form's result can later be delivered to the hotel list.
		Activity hotels = app.current();
		assertNotNull(app.find("Albergo Trastevere"));
		app.tap("Hotel Colosseo");
		// Price of the chosen room. The recorded reservation's total must match it.
		assertNotNull(app.find("240 €"));
		app.tap("Double room");
		Activity card = app.current();
		assertTrue(card instanceof CreditCardFormActivity);
		type(R.id.name, "Mario");
		type(R.id.surname, "Rossi");
		type(R.id.card_number, "4111111111111111");
		type(R.id.expire, "12/30");
		type(R.id.mail, "mario.rossi@example.com");
		app.tap("Next");
		// CVV missing: the form's own check refuses, nothing reaches the booking server
		assertNotNull(app.find(app.app.getString(R.string.book_room_generic_error)));
		assertEquals(0, count("bookReservation.php"));
		// Leaves the error and returns to the form, whose typed fields are kept.
		app.tap("<back>");
		type(R.id.ccv, "123");
		app.tap("Next");
		Activity done = app.current();
		assertTrue(done instanceof ReservationActivity);
		// The last recorded reservation is this test's own, because earlier tests may have
		// appended to the same list.
		Map<String, String> res = CommerceEndpoints.get().reservations.get(CommerceEndpoints.get().reservations.size() - 1);
		assertEquals("r1011", res.get("room_id"));
		assertEquals("Mario Rossi", res.get("guest_name"));
		assertEquals("240", res.get("total"));
		app.tap("OK");
		// Results go back up the chain one level at a time: the reservation screen to the card
		// form, then the card form to the hotel list. After that the search screen is on top
		// again.
		deliverResult(card, done);
		deliverResult(hotels, card);
		assertTrue(app.current() instanceof SearchRoomActivity);
	}

	/** What a browser does with the page: the js-call: it is sent to, or null. */
	private static String browse(String url) throws Exception {
		// Redirects are not followed, so a 302 and its Location header are seen as they are. Any
		// other status yields null.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		int code = c.getResponseCode();
		String location = c.getHeaderField("Location");
		c.disconnect();
		return code == 302 ? location : null;
	}

	/**
	 * Opens the voucher list, checks which products are offered and taps one. It returns the
	 * product screen so callers can deliver child results to it.
	 */
	private Activity payPal(String product) throws Exception {
		app.tap("Vouchers");
		assertNotNull(app.find("Gift card 25"));
		// a product without a price in the default currency is not offered
		assertTrue(app.find("Dollar offer") == null);
		app.tap(product);
		return app.current();
	}

	@Test
	public void payPalStaysUnpaidUntilPaidThenShowsVoucher() throws Exception {
		start();
		login();
		payPal("Gift card 25");
		app.tap("Pay with PayPal");
		PayPalWebView pay = (PayPalWebView) app.current();
		WebView web = (WebView) pay.findViewById(R.id.web_view);
		// The URL the web view was last asked to load is the checkout page. browse fetches it as a
		// browser would.
		String checkout = shadowOf(web).getLastLoadedUrl();
		assertTrue(checkout.startsWith("https://api.voucher-service.example/v2/paypal/checkout.php?"));
		// While the order is unpaid, the checkout answers without a redirect.
		assertEquals(null, browse(checkout));
		// a completion without vcode is not a payment
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call:%7B%22params%22%3A%7B%7D%7D");
		app.settle();
		// The screen stays on the payment web view.
		assertTrue(app.current() == pay);
		// With the flag set, the same checkout URL now redirects to a js-call: URL.
		CommerceEndpoints.get().setPaid(true);
		String call = browse(checkout);
		assertTrue(call.startsWith("js-call:%7B"));
		// Hands the js-call URL to the web view's client as if the page had navigated there, so
		// the app's interception runs.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, call);
		app.settle();
		assertTrue(app.current() instanceof VoucherDetailActivity);
		assertNotNull(app.find("Gift card 25"));
		// The amount is shown with two decimals and its currency code.
		assertNotNull(app.find("25.00 EUR"));
	}

	@Test
	public void giftVoucherShowsDoneeAndDownloadsPdf() throws Exception {
		start();
		login();
		Activity payment = payPal("Ten-entry pass");
		app.tap("Give as a gift");
		Activity form = app.current();
		// The sender name is prefilled from the first name and surname stored by login().
		assertEquals("Mario Rossi", ((EditText) form.findViewById(R.id.senderName)).getText().toString());
		type(R.id.reciverName, "Giulia");
		type(R.id.message, "Happy birthday");
		app.tap("Next");
		// The receiver email is required. Without it, the form shows this error and does not
		// return.
		assertNotNull(app.find(app.app.getString(R.string.gift_form_required_reciver_email)));
		app.tap("<back>");
		type(R.id.reciverEmail, "giulia@example.com");
		app.tap("Next");
		// The form's result carries the gift details back to the product screen, which then titles
		// the gift with the receiver's name.
		deliverResult(payment, form);
		assertNotNull(app.find("Gift for Giulia"));
		// Set before opening the checkout, so the first browse already returns the redirect.
		CommerceEndpoints.get().setPaid(true);
		app.tap("Pay with PayPal");
		WebView web = (WebView) app.current().findViewById(R.id.web_view);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, browse(shadowOf(web).getLastLoadedUrl()));
		app.settle();
		assertTrue(app.current() instanceof GiftDetailActivity);
		assertNotNull(app.find("Giulia"));
		assertNotNull(app.find("Happy birthday"));
		app.tap("Download PDF");
		// outsideIntents records the intents the driver caught leaving the app. The last one comes
		// from Download PDF.
		Intent view = app.outsideIntents.get(app.outsideIntents.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// A non-empty file at the intent's path shows the PDF was downloaded and written before
		// the viewer was asked to open it.
		File pdf = new File(view.getData().getPath());
		assertTrue(pdf.length() > 0);
	}

	@Test
	public void staffFilterOpensTheChosenPerson() throws Exception {
		start();
		app.tap("Staff");
		StaffsListActivity list = (StaffsListActivity) app.current();
		assertNotNull(app.find("Luca Verdi"));
		assertNotNull(app.find("Marco Gialli"));
		// The spinner click shows a popup window whose content view is the list of categories.
		list.spinner.performClick();
		app.settle();
		ListView categories = (ListView) list.window.getContentView();
		// The category is looked up by its label, so the order of the list does not matter.
		int reception = -1;
		for (int i = 0; i < categories.getCount(); i++) {
			if ("Reception".equals(categories.getItemAtPosition(i))) reception = i;
		}
		categories.performItemClick(null, reception, reception);
		app.settle();
		// Luca Verdi is not in Reception, so the filter hides him.
		assertTrue(app.find("Luca Verdi") == null);
		app.tap("Anna Neri");
		assertTrue(app.current() instanceof StaffDetailActivity);
		assertNotNull(app.find("Front desk"));
		assertNotNull(app.find("anna@example.com"));
	}

	@Test
	public void photoPickerUploadsImagePartWithTokenOnly() throws Exception {
		start();
		// A bare host activity is enough to build the picker view.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener write the error back to the test.
		final String[] error = new String[1];
		UserPhotoPicker noToken = new UserPhotoPicker(host);
		noToken.setup("1001", "c1", "profile", "user", "");
		noToken.setOnUserPhotoPickerListener(new UserPhotoPicker.OnUserPhotoPickerListener() {
			@Override
			public void onError(int code, String description) {
				error[0] = code + " " + description;
			}
		});
		noToken.performClick();
		// With an empty token, the click reports code 100 through onError.
		assertEquals("100 User token required", error[0]);

		String token = login();
		UserPhotoPicker picker = new UserPhotoPicker(host);
		picker.setup("1001", "c1", "profile", "user", token);
		// With a token the click is accepted. The chosen image is then supplied directly through
		// the picker's activity listener.
		picker.performClick();
		File photo = new File(host.getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
		out.close();
		// The upload count before the pick gives the index the new upload will take.
		int before = CommerceEndpoints.get().uploads.size();
		picker.getActivityListener().onActivityResult(MIAMediaPicker.PICK_FROM_LOCAL, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The upload finishes off the test thread, so the loop polls up to 100 times at 50 ms,
		// about 5 seconds. If nothing arrives, get(before) fails the test.
		for (int i = 0; i < 100 && CommerceEndpoints.get().uploads.size() == before; i++) Thread.sleep(50);
		Map<String, String> up = CommerceEndpoints.get().uploads.get(before);
		// The image part is recorded as 8, the number of bytes written to the file above.
		assertEquals("8", up.get("image"));
		assertEquals("profile", up.get("scope"));
		assertEquals(token, up.get("token"));
		assertFalse(up.get("timestamp").isEmpty());
	}
}
