/*
 * Static helpers shared by the screens: string and number parsing, cursor-to-map conversion,
 * copying intent extras, drawables and sizes from display metrics, device and locale queries,
 * style lookup in parsed JSON maps, and the blocking push registration calls. For push
 * registration, register or unregister builds a form and hands it to postForm, which opens the
 * connection and calls writeForm for the POST body. GCMRegistrar records the new state only on a
 * 2xx answer. Many helpers return a default instead of throwing on null input. The style lookups
 * all go through findStyleItem.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.app.ActivityManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Shared helpers.
 */
public final class Utils {

	/** Analytics key of the app (placeholder, like the GCM sender id). */
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	/** Push server: registers (task=register) or forgets (task=unregister) a device. */
	private static final String PUSH_DEVICE_URL = "https://api.appbuilder.example/v2/pushdevice.php";

	private Utils() {
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static void manageCursor(Cursor c) {
		if (c != null && !c.isClosed()) {
			c.close();
		}
	}

	/**
	 * A copy of the map; null gives an empty map.
	 */
	public static HashMap<String, Object> parseLinkedTreeMapToHashMap(Map<String, ?> map) {
		// A shallow copy: values are shared with map, so nested maps are not converted.
		HashMap<String, Object> ret = new HashMap<String, Object>();
		if (map != null) {
			ret.putAll(map);
		}
		return ret;
	}

	public static LinkedTreeMap<String, Object> parseHashMapToLinkedTreeMap(Map<String, ?> map) {
		LinkedTreeMap<String, Object> ret = new LinkedTreeMap<String, Object>();
		if (map != null) {
			ret.putAll(map);
		}
		return ret;
	}

	/**
	 * Every word with an upper-case first letter and the rest lower-case.
	 */
	public static String capitalizeFirstLetters(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		boolean start = true;
		// Example: "hELLO  wORLD" gives "Hello  World". Each whitespace character starts a new
		// word and is kept as is.
		for (char ch : s.toCharArray()) {
			if (Character.isWhitespace(ch)) {
				start = true;
				sb.append(ch);
			} else {
				sb.append(start ? Character.toUpperCase(ch) : Character.toLowerCase(ch));
				start = false;
			}
		}
		return sb.toString();
	}

	public static String capitalizeFirstLetter(String s) {
		if (isEmpty(s)) {
			return s;
		}
		// Only the first character changes, so "eXAMPLE" becomes "EXAMPLE".
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static void registerFlurryAgent(Context context) {
		FlurryAgent.onStartSession(context, FLURRY_API_KEY);
	}

	/**
	 * dp to pixels.
	 */
	public static int pxToDP(int dp, Context context) {
		// Example: 10 at density 1.5 gives 15, and 3 at density 1.5 gives 4.5, which rounds to 5.
		return Math.round(dp * getDensity(context));
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Rounded background: radius in dp, fill 0 = transparent.
	 */
	public static void drawRoundedView(View v, int radiusDp, int fillColor, int strokeColor, int strokeWidth) {
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		// The radius is scaled by density, but strokeWidth is used as raw pixels.
		shape.setCornerRadius(pxToDP(radiusDp, v.getContext()));
		shape.setColor(fillColor);
		shape.setStroke(strokeWidth, strokeColor);
		v.setBackgroundDrawable(shape);
	}

	@SuppressWarnings("deprecation")
	public static Locale getLocale(Context context) {
		Configuration conf = context.getResources().getConfiguration();
		// Falls back to the JVM default when the configuration has no locale.
		return conf.locale != null ? conf.locale : Locale.getDefault();
	}

	/**
	 * Every row as a map of all its columns (SQL NULL as "").
	 */
	public static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseDataFromCursor(Cursor c) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		if (c == null) {
			return rows;
		}
		try {
			// moveToFirst is false on an empty cursor, which gives an empty list. The finally
			// closes the cursor in every case, so the caller must not use it afterwards.
			if (c.moveToFirst()) {
				do {
					ConcurrentHashMap<String, String> row = new ConcurrentHashMap<String, String>();
					for (int i = 0; i < c.getColumnCount(); i++) {
						String value = c.getString(i);
						// Every value is read as a string whatever its column type. A null becomes
						// "" because ConcurrentHashMap rejects null values.
						row.put(c.getColumnName(i), value == null ? "" : value);
					}
					rows.add(row);
				} while (c.moveToNext());
			}
		} finally {
			manageCursor(c);
		}
		return rows;
	}

	/**
	 * Rows as maps without column 0 (the row id), as the screens' converter does.
	 */
	public static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> converter(Cursor c) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		// c must be non-null, and it stays open, so the caller closes it. Column 0 is skipped
		// because i starts at 1.
		if (c.moveToFirst()) {
			do {
				ConcurrentHashMap<String, String> row = new ConcurrentHashMap<String, String>();
				for (int i = 1; i < c.getColumnCount(); i++) {
					String value = c.getString(i);
					row.put(c.getColumnName(i), value == null ? "" : value);
				}
				rows.add(row);
			} while (c.moveToNext());
		}
		return rows;
	}

	/**
	 * Integer, Double, Float or a numeric String as int; anything else 0.
	 */
	public static int parseValueToInt(Object value) {
		if (value instanceof Number) {
			// intValue truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				// Parsing as a double first lets "12.7" give 12; "abc" and "" throw and give 0.
				return (int) Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public static HashMap<String, Object> getIntentValues(Activity activity) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		Bundle extras = activity != null && activity.getIntent() != null ? activity.getIntent().getExtras() : null;
		if (extras != null) {
			for (String key : extras.keySet()) {
				// Each value keeps the type it was stored with. A null activity, intent or extras
				// bundle gives an empty map.
				values.put(key, extras.get(key));
			}
		}
		return values;
	}

	/**
	 * Copies the extras of the activity's intent into intent, keeping the keys intent already has.
	 */
	public static void copyContextValues(Activity activity, Intent intent) {
		Bundle extras = activity.getIntent() != null ? activity.getIntent().getExtras() : null;
		if (extras == null) {
			return;
		}
		for (String key : extras.keySet()) {
			// Extras already on intent win. Only Serializable values are copied, so extras that
			// are only Parcelable are left out.
			if (!intent.hasExtra(key)) {
				Object value = extras.get(key);
				if (value instanceof Serializable) {
					intent.putExtra(key, (Serializable) value);
				}
			}
		}
	}

	public static void copyIntentValues(HashMap<String, Object> values, Intent intent) {
		if (values == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			// Strings are matched first so they use the String overload of putExtra. Values that
			// are neither String nor Serializable are skipped.
			if (value instanceof String) {
				intent.putExtra(entry.getKey(), (String) value);
			} else if (value instanceof Serializable) {
				intent.putExtra(entry.getKey(), (Serializable) value);
			}
		}
	}

	/**
	 * The stream as UTF-8 text, null on error.
	 */
	public static String inputStreamToString(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			// Reads to the end, and the finally closes the stream even on success, so the caller
			// cannot read it again.
			return IOUtils.toString(is, "UTF-8");
		} catch (Exception e) {
			Logger.logD(Utils.class.getSimpleName(), e);
			return null;
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * HTML entity of an icon-font glyph, e.g. "f041" gives "&amp;#xf041;".
	 */
	public static String getIconCharacter(String hex4) {
		// The argument is inserted unchanged, with no check on its length or digits.
		return "&#x" + hex4 + ";";
	}

	public static String getIconChars(String hex3) {
		return "&#x" + hex3 + ";";
	}

	/**
	 * A six-character code ("0xf041" or "\\uf041") uses its last four digits.
	 */
	public static String getIconChar(String code6) {
		return getIconCharacter(code6.substring(code6.length() - 4));
	}

	public static int getVersionCode(Context context) {
		try {
			// Any failure to read the package info gives 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the focused view's window token; with nothing
			// focused, nothing happens.
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * "12.0" gives "12"; other values unchanged; null gives "".
	 */
	public static String parseFloatString(String value) {
		if (value == null) {
			return "";
		}
		try {
			double d = Double.parseDouble(value.trim());
			// Only whole, finite values are shortened. " 12.0 " gives "12", while "12.5", "NaN"
			// and "abc" are returned as given and untrimmed.
			if (d == Math.rint(d) && !Double.isInfinite(d)) {
				return String.valueOf((long) d);
			}
		} catch (NumberFormatException e) {
			// not a number
		}
		return value;
	}

	public static int parseColorFromString(String color) {
		return ColorParser.parseColor(color);
	}

	public static StateListDrawable getButtonStateDrawable(int normalColor, int pressedColor) {
		StateListDrawable drawable = new StateListDrawable();
		// Order matters: a StateListDrawable uses the first state set that matches, and the empty
		// set matches every state, so it must be added last.
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
		drawable.addState(new int[] {}, new ColorDrawable(normalColor));
		return drawable;
	}

	@SuppressWarnings("deprecation")
	public static boolean haveNetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		// True only when there is an active network and it is connected; a missing
		// ConnectivityManager counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isTablet(Context context) {
		// Both large and xlarge screen layouts count as tablets.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static String getLabelByCounts(Context context, int singularRes, int pluralRes, int count) {
		// Only exactly 1 is singular; 0 and negative counts take the plural.
		return context.getString(count == 1 ? singularRes : pluralRes);
	}

	/** As above, for a count given as text ("1" is singular). */
	public static String getLabelByCounts(Context context, int singularRes, int pluralRes, String count) {
		// The trimmed text must equal "1"; "1.0", "01" and null take the plural.
		return context.getString("1".equals(count == null ? null : count.trim()) ? singularRes : pluralRes);
	}

	/**
	 * Sends the push registration id of this device to the push server (blocking; call it off
	 * the UI thread).
	 */
	public static void register(Context context, String userId, String regId) {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("task", "register");
		form.put("userid", userId == null ? "" : userId);
		form.put("regid", regId == null ? "" : regId);
		form.put("platform", "Android");
		// The registered flag changes only after a 2xx answer, so a failed post leaves it as it
		// was.
		if (postForm(PUSH_DEVICE_URL, form)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	public static void unregister(Context context, String regId) {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("task", "unregister");
		form.put("regid", regId == null ? "" : regId);
		form.put("platform", "Android");
		// Same form as register but without userid; the flag is cleared only when the server
		// accepts.
		if (postForm(PUSH_DEVICE_URL, form)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}

	/**
	 * POSTs the form (x-www-form-urlencoded); true on an HTTP 2xx answer.
	 */
	static boolean postForm(String url, Map<String, String> form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The 30-second connect and read timeouts limit how long the calling thread blocks.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			writeForm(conn, form);
			int code = conn.getResponseCode();
			// Any code outside 2xx, such as 404 or 500, gives false, and so does any exception,
			// such as having no network.
			return code >= 200 && code < 300;
		} catch (Exception e) {
			Logger.logD(Utils.class.getSimpleName(), e);
			return false;
		} finally {
			if (conn != null) {
				// Runs on both success and failure, releasing the connection.
				conn.disconnect();
			}
		}
	}

	/**
	 * Sends the form as the connection's x-www-form-urlencoded POST body (a null value is sent
	 * empty).
	 */
	static void writeForm(HttpURLConnection conn, Map<String, String> form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Pairs are joined with & and both key and value are URL-encoded; for example, key
			// "regid" with value "a b" gives "regid=a+b". The map's iteration order sets the pair
			// order.
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		// These must be set before getOutputStream, which starts the request.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = conn.getOutputStream();
		os.write(body.toString().getBytes("UTF-8"));
		// Closing the stream ends the request body; postForm then reads the response code.
		os.close();
	}

	public static String getDeviceTocken(Context context) {
		return AppPreference.getInstance(context).getString("device_token");
	}

	public static String getCountryCode(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String iso = tm.getSimCountryIso();
				// The SIM country is tried first, then the network country. If both are empty, or
				// an exception occurs, the locale's country is used, and that can itself be empty.
				if (isEmpty(iso)) {
					iso = tm.getNetworkCountryIso();
				}
				if (isNotEmpty(iso)) {
					// Upper-cased with Locale.US, so "us" gives "US" whatever case rules the
					// device uses.
					return iso.toUpperCase(Locale.US);
				}
			}
		} catch (Exception e) {
			Logger.logD(Utils.class.getSimpleName(), e);
		}
		return getLocale(context).getCountry();
	}

	/**
	 * Index of the controller whose component (or android_controller) is sectionName, else 0.
	 */
	public static int getControllerIndexInArray(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers, String sectionName) {
		if (controllers != null && sectionName != null) {
			for (int i = 0; i < controllers.size(); i++) {
				ConcurrentHashMap<String, String> c = controllers.get(i);
				// Matching ignores case and checks both the component and the controller column;
				// the first match wins.
				if (sectionName.equalsIgnoreCase(c.get(IControllersTable.COMPONENT))
						|| sectionName.equalsIgnoreCase(c.get(IControllersTable.CONTROLLER))) {
					return i;
				}
			}
		}
		// No match and null input both give 0, the same result as a match at the first controller.
		return 0;
	}

	/**
	 * Rounded rectangle filled with fillColor and outlined with strokeColor.
	 */
	public static ShapeDrawable getRoundShapeDrawable(int radius, final int fillColor, final int strokeColor, final int strokeWidth) {
		// All four corners use the same radius, in pixels, as both the x and y radius of each
		// corner.
		float[] radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		return new ShapeDrawable(new RoundRectShape(radii, null, null)) {
			@Override
			protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
				paint.setColor(fillColor);
				paint.setStyle(Paint.Style.FILL);
				shape.draw(canvas, paint);
				// A stroke width of 0 or less draws only the fill. The outline uses a copy so the
				// drawable's own paint keeps its fill style.
				if (strokeWidth > 0) {
					Paint stroke = new Paint(paint);
					stroke.setStyle(Paint.Style.STROKE);
					stroke.setStrokeWidth(strokeWidth);
					stroke.setColor(strokeColor);
					shape.draw(canvas, stroke);
				}
			}
		};
	}

	/**
	 * Digits, optionally with one decimal point.
	 */
	public static boolean isNumericString(String s) {
		// matches needs the whole string to fit: "12" and "12.5" pass, while "-1", ".5", "12." and
		// "" fail.
		return s != null && s.matches("\\d+(\\.\\d+)?");
	}

	/**
	 * Label of a loyalty status: string resource "loyalty_status_&lt;status&gt;", else the number.
	 */
	public static String getLoyaltyLabelByStatus(Context context, int status) {
		// Example: status 2 looks up the string resource named loyalty_status_2. getIdentifier
		// gives 0 when there is no such resource, and then "2" is returned.
		int res = context.getResources().getIdentifier("loyalty_status_" + status, "string", context.getPackageName());
		return res != 0 ? context.getString(res) : String.valueOf(status);
	}

	public static String getDensityName(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		// Each bucket takes every dpi up to its upper bound. For example, 200 dpi falls between
		// medium (160) and high (240) and gives "hdpi"; anything above xhigh gives "xxhdpi".
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			return "ldpi";
		}
		if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return "mdpi";
		}
		if (dpi <= DisplayMetrics.DENSITY_HIGH) {
			return "hdpi";
		}
		if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
			return "xhdpi";
		}
		return "xxhdpi";
	}

	public static int getAPILevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * "9:00" gives "09:00".
	 */
	public static String prePadHour(String hour) {
		// A colon at index 1 marks a one-digit hour, so "9:00" is padded, while "09:00" and "900"
		// are returned as given.
		if (hour != null && hour.indexOf(':') == 1) {
			return "0" + hour;
		}
		return hour;
	}

	/**
	 * "5" gives "05".
	 */
	public static String pad(String value) {
		// Only one-character values are padded; "" and "123" are returned as given.
		if (value != null && value.length() == 1) {
			return "0" + value;
		}
		return value;
	}

	/**
	 * Major OpenGL ES version the device supports.
	 */
	public static int getVersionFromPackageManager(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am != null ? am.getDeviceConfigurationInfo() : null;
		// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 gives 2. Without
		// the information, 1 is returned.
		return info != null ? info.reqGlEsVersion >> 16 : 1;
	}

	public static void writeFile(InputStream is, File file) {
		try {
			// Errors are logged and swallowed, and the finally closes the input stream in every
			// case.
			FileUtils.copyInputStreamToFile(is, file);
		} catch (Exception e) {
			Logger.logD(Utils.class.getSimpleName(), e);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	public static int alphanumericToInt(String s) {
		// Equal texts always give the same int, but different texts can share a value; null gives
		// 0.
		return s == null ? 0 : s.hashCode();
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The amount in the currency, e.g. "12,50 €", under key "symboled_currency_end"; null when the
	 * amount or code cannot be read.
	 */
	public static HashMap<String, String> getFormattedCurrencyByCode(Context context, String currencyCode, String amount) {
		try {
			Locale locale = getLocale(context);
			Currency currency = Currency.getInstance(currencyCode.toUpperCase(Locale.US));
			NumberFormat nf = NumberFormat.getNumberInstance(locale);
			nf.setMinimumFractionDigits(currency.getDefaultFractionDigits());
			nf.setMaximumFractionDigits(currency.getDefaultFractionDigits());
			HashMap<String, String> ret = new HashMap<String, String>();
			// Fraction digits come from the currency and separators from the locale; for example,
			// "JPY" with amount "1234.6" in a US locale gives "1,235" followed by the symbol. A
			// null or unknown code, or an amount that does not parse, throws inside the try and
			// gives null.
			ret.put("symboled_currency_end", nf.format(Double.parseDouble(amount.trim())) + " " + currency.getSymbol(locale));
			return ret;
		} catch (Exception e) {
			Logger.logD(Utils.class.getSimpleName(), e);
			return null;
		}
	}

	/**
	 * Rules of the style item whose "id" is uid (styles: [{"name", "items": [{"id", "rules"}]}]).
	 */
	@SuppressWarnings("unchecked")
	public static LinkedTreeMap<String, Object> getStyleRulesById(String uid, HashMap[] styles) {
		Map<String, Object> item = findStyleItem(uid, null, styles);
		// rules must be a LinkedTreeMap or the cast throws ClassCastException; no matching item
		// gives null.
		return item != null ? (LinkedTreeMap<String, Object>) item.get("rules") : null;
	}

	/**
	 * The style item of uid in the style named templateName (else in any style), or an empty map.
	 */
	public static HashMap<String, Object> getStyle(String uid, String templateName, HashMap[] styles) {
		Map<String, Object> item = findStyleItem(uid, templateName, styles);
		// The named style is searched first. Only when it has no item for uid are all styles
		// searched, and the first match in array order wins.
		if (item == null && templateName != null) {
			item = findStyleItem(uid, null, styles);
		}
		// Copying into a HashMap turns a missing item into an empty map.
		return parseLinkedTreeMapToHashMap(item);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> findStyleItem(String uid, String styleName, HashMap[] styles) {
		if (uid == null || styles == null) {
			return null;
		}
		for (HashMap style : styles) {
			// A null styleName matches every style. Names compare ignoring case, and a style with
			// no name is compared as the text "null".
			if (style == null || (styleName != null && !styleName.equalsIgnoreCase(String.valueOf(style.get("name"))))) {
				continue;
			}
			Object items = style.get("items");
			if (items instanceof Iterable) {
				for (Object o : (Iterable<Object>) items) {
					// Ids are compared by their text form, so an id stored as the number 5.0
					// matches only uid "5.0".
					if (o instanceof Map && uid.equals(String.valueOf(((Map<String, Object>) o).get("id")))) {
						return (Map<String, Object>) o;
					}
				}
			}
		}
		return null;
	}

	public static int getCharsSum(String s) {
		int sum = 0;
		if (s != null) {
			for (char ch : s.toCharArray()) {
				// Adds the UTF-16 code units: "ab" gives 97 + 98 = 195. Order does not matter, so
				// "ba" gives the same sum.
				sum += ch;
			}
		}
		return sum;
	}

	/**
	 * "dd/MM/yyyy" gives "yyyy-MM-dd" and back; other text unchanged.
	 */
	public static String revertDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			// The regex chooses the direction of the conversion, and the output always has
			// two-digit day and month, so one-digit fields come back zero-padded. Text that
			// matches neither pattern or fails to parse is returned unchanged.
			if (date.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
				return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(date));
			}
			if (date.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
				return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
			}
		} catch (Exception e) {
			Logger.logD(Utils.class.getSimpleName(), e);
		}
		return date;
	}

	/** The first view of the given type in v's tree, v included, or null. */
	public static <T extends View> T findViewOfType(View v, Class<T> type) {
		// The search is depth-first with children in index order, so a match deep inside an
		// earlier child wins over a later direct child.
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = findViewOfType(g.getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
