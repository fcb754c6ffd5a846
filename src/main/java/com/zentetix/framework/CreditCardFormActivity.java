/*
 * Collects payment card and contact details for a hotel room booking and submits the reservation
 * through two chained POST requests. On creation it reads the booking details from the launching
 * Intent extras, fills the header views, and asks the server which card types the property accepts
 * to fill the spinner. When the form passes validation, a first request asks for booking XML. Card
 * and contact fields are then appended to each Room element, and the serialised document is posted
 * as the "xml" parameter to the reserve URL. A "Successfully inserted" reply opens
 * ReservationActivity with request code 200, and a 200 result from it finishes this screen with
 * the same result.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Relies on inherited members not declared here: mContext, activity, gps, offlineBody, pBarLayout,
 * and the progress-bar and error-dialog helpers.
 */
public class CreditCardFormActivity extends ZenteTixActivity {

	private RelativeLayout wrapper;
	/**
	 * Each handle is cancelled and replaced whenever its request starts again. onDestroy cancels
	 * only the booking-XML and reservation handles.
	 */
	private HttpBackgroundThread bbliberyReservationRequest,
			zentetix_bbliveryRequest, zentetix_CreditCardRequest;
	private Spinner card_type;
	private EditText card_number, name, surname, expire, ccv, phone, mail;
	private TextView checkin_date_h, checkout_date_h, price_h, hotel_name,
			room_name, price_label, checkin_label, checkout_label,
			user_data_label;
	/**
	 * Copied from the Intent extras in onCreateContentView. A missing extra gives null. If there
	 * are no extras at all, hotel_name_s keeps its initial "".
	 */
	private String room_id, property_id, checkin_date, checkout_date, price,
			hotel_name_s = "", room_name_s;

	private Button next;

	/**
	 * Passed through unchanged as the pax parameter of the first booking request.
	 */
	private String pax;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreateContentView builds the whole screen and starts the card-type request. Only after
		// that is the wrapper shown and the progress bar dismissed.
		onCreateContentView();
		
		wrapper.setVisibility(View.VISIBLE);
		dismissPBar();
	}

	@Override
	public void onCreateContentView() {
		setContentView(R.layout.credit_card_layout, R.id.wrapper);
		wrapper = (RelativeLayout) findViewById(R.id.wrapper);
		// If the Intent has no extras, getExtras() returns null and the exception is swallowed.
		// Every field not yet read stays at its default, so formatDate and the price check below
		// must tolerate null.
		try {
			room_id = getIntent().getExtras().getString("room_id");
			property_id = getIntent().getExtras().getString("property_id");
			checkin_date = getIntent().getExtras().getString("checkin_date");
			checkout_date = getIntent().getExtras().getString("checkout_date");
			price = getIntent().getExtras().getString("price");

			pax = getIntent().getExtras().getString("pax");

			hotel_name_s = getIntent().getExtras().getString("hotel_name");
			room_name_s = getIntent().getExtras().getString("room_name");
		} catch (Exception e) {
		}

		card_type = (Spinner) findViewById(R.id.card_type);
		card_number = (EditText) findViewById(R.id.card_number);
		name = (EditText) findViewById(R.id.name);
		surname = (EditText) findViewById(R.id.surname);
		expire = (EditText) findViewById(R.id.expire);
		ccv = (EditText) findViewById(R.id.ccv);
		next = (Button) findViewById(R.id.next);

		hotel_name = (TextView) findViewById(R.id.hotelName);
		room_name = (TextView) findViewById(R.id.roomName);

		phone = (EditText) findViewById(R.id.phone);
		mail = (EditText) findViewById(R.id.mail);

		checkin_date_h = (TextView) findViewById(R.id.checkin_date);
		checkout_date_h = (TextView) findViewById(R.id.checkout_date);
		price_h = (TextView) findViewById(R.id.price);

		price_label = (TextView) findViewById(R.id.price_label);
		checkin_label = (TextView) findViewById(R.id.checkin_label);
		checkout_label = (TextView) findViewById(R.id.checkout_label);
		user_data_label = (TextView) findViewById(R.id.user_data_label);

		hotel_name.setText(hotel_name_s);
		room_name.setText(room_name_s);
		// formatDate returns "" for a null or malformed date, so the header is left blank instead
		// of the screen failing.
		checkin_date_h.setText(formatDate(checkin_date));
		checkout_date_h.setText(formatDate(checkout_date));
		// The euro sign is added only when a price exists. For example, "120.00" becomes "120.00
		// €", while null or "" leaves the view empty.
		price_h.setText(price != null && price.length() > 0 ? price + " €" : "");

		applySettings();

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation gates the whole submit chain: nothing is sent to the server unless
				// every field check passes.
				if (isValidFormData())
					doZentetixBBLiveryRequest();
				else
					showErrorDialog(mContext
							.getString(R.string.book_room_generic_error));
			}
		});

		// The spinner fills asynchronously and may still be empty when the user submits. In that
		// case updateXML sends an empty Cardtype.
		doZentetixCreditCardTypeRequest();
	}

	/**
	 * Expects year-month-day separated by dashes. Month part 03 with day part 07 yields "07 "
	 * followed by the full default-locale name of March. The day keeps its leading zero because
	 * the raw split text is reused. A null input, missing parts or non-numeric parts throw inside
	 * the try and give "".
	 */
	private String formatDate(String date) {
		String date_r = "";
		try {
			String[] split = date.split("-");
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			cal.set(Calendar.DATE, Integer.parseInt(split[2]));
			cal.set(Calendar.MONTH, Integer.parseInt(split[1]) - 1);
			cal.set(Calendar.YEAR, Integer.parseInt(split[0]));

			date_r = split[2] + " ";
			date_r = date_r
					+ cal.getDisplayName(Calendar.MONTH, Calendar.LONG,
							Locale.getDefault());
		} catch (Exception e) {

		}

		return date_r;
	}

	/**
	 * Uses the medium face for the hotel name and the user-data heading and the regular face for
	 * every other view. It must run after all the findViewById calls, because it touches each
	 * view.
	 */
	private void applySettings() {
		FontManager fontManager = FontManager.getInstance(mContext);
		Typeface helveticaNeueRegular = fontManager
				.getFont("HelveticaNeue-LightRegular.otf");
		Typeface helveticaNeueMedium = fontManager
				.getFont("HelveticaNeue-LightMedium.otf");
		hotel_name.setTypeface(helveticaNeueMedium);
		room_name.setTypeface(helveticaNeueRegular);
		checkin_label.setTypeface(helveticaNeueRegular);
		checkout_label.setTypeface(helveticaNeueRegular);
		price_label.setTypeface(helveticaNeueRegular);
		checkin_date_h.setTypeface(helveticaNeueRegular);
		checkout_date_h.setTypeface(helveticaNeueRegular);
		price_h.setTypeface(helveticaNeueRegular);
		user_data_label.setTypeface(helveticaNeueMedium);
		name.setTypeface(helveticaNeueRegular);
		surname.setTypeface(helveticaNeueRegular);
		card_number.setTypeface(helveticaNeueRegular);
		expire.setTypeface(helveticaNeueRegular);
		mail.setTypeface(helveticaNeueRegular);
		phone.setTypeface(helveticaNeueRegular);
		ccv.setTypeface(helveticaNeueRegular);
		next.setTypeface(helveticaNeueRegular);
	}

	/**
	 * Results are combined with &=, so every check runs and any single failure makes the result
	 * false. Card number and CCV must be non-empty and numeric, while name and expiry need only be
	 * non-empty. Surname and phone are not checked.
	 */
	private boolean isValidFormData() {

		boolean ret = true;

		HashMap<StringValidator.Validations, Object> card_number_validations = new HashMap<StringValidator.Validations, Object>();
		card_number_validations.put(StringValidator.Validations.NOT_EMPTY, "");
		card_number_validations.put(
				StringValidator.Validations.CONTENT_TYPE_NUMERIC, "");

		StringValidator validator = StringValidator.getInstance(card_number
				.getText().toString(), card_number_validations);

		ret &= validator.isValid();

		HashMap<StringValidator.Validations, Object> name_validations = new HashMap<StringValidator.Validations, Object>();
		name_validations.put(StringValidator.Validations.NOT_EMPTY, "");

		StringValidator name_validator = StringValidator.getInstance(name
				.getText().toString(), name_validations);

		ret &= name_validator.isValid();

		HashMap<StringValidator.Validations, Object> date_validations = new HashMap<StringValidator.Validations, Object>();
		date_validations.put(StringValidator.Validations.NOT_EMPTY, "");

		StringValidator date_validator = StringValidator.getInstance(expire
				.getText().toString(), date_validations);

		ret &= date_validator.isValid();

		HashMap<StringValidator.Validations, Object> ccv_validations = new HashMap<StringValidator.Validations, Object>();
		ccv_validations.put(StringValidator.Validations.NOT_EMPTY, "");
		ccv_validations.put(StringValidator.Validations.CONTENT_TYPE_NUMERIC,
				"");

		StringValidator ccv_validator = StringValidator.getInstance(ccv
				.getText().toString(), ccv_validations);

		ret &= ccv_validator.isValid();

		HashMap<StringValidator.Validations, Object> mail_validations = new HashMap<StringValidator.Validations, Object>();
		mail_validations
				.put(StringValidator.Validations.REGEX,
						"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

		StringValidator mail_validator = StringValidator.getInstance(mail
				.getText().toString(), mail_validations);

		ret &= mail_validator.isValid();

		return ret;
	}

	/**
	 * Posts the completed XML as the single "xml" parameter to the reserve URL and expects a
	 * stream back. Any earlier reservation request is cancelled first, so only the newest listener
	 * remains attached.
	 */
	private void doBBLiveryReservationRequest(String completeXML) {
		if (bbliberyReservationRequest != null) {
			bbliberyReservationRequest.cancel(true);
			bbliberyReservationRequest = null;
		}

		bbliberyReservationRequest = new HttpBackgroundThread(activity,
				UrlsFactory.getRoomReserveUrl(),
				new HttpBackgroundThread.OnDownloadListener() {
					@Override
					public void onJSONDwonloadListener(Object json,
							Class<?> cls, String tag) {
						if (json instanceof InputStream) {
							InputStream is = (InputStream) json;
							// The stream is read fully into a string so it can be logged and then
							// parsed again from a fresh ByteArrayInputStream. The original stream
							// can be consumed only once, and getBytes uses the platform default
							// charset.
							String xml = Utils.inputStreamToString(is);
							Logger.logD(CreditCardFormActivity.class
									.getSimpleName(), "return xml : " + xml);

							boolean reservationDone = isReservationDone(new ByteArrayInputStream(
									xml.getBytes()));
							
							// The form is restored before the branch, so both the success path and
							// the failure path leave the screen visible without the progress bar.
							try {
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										wrapper.setVisibility(View.VISIBLE);
										dismissPBar();										
									}
								});
								
							} catch (Exception e) {
							}
							
							if (reservationDone) {
								Intent reservation_complete = new Intent(
										mContext, ReservationActivity.class);
								// Request code 200 is what onActivityResult matches to close this
								// screen when the reservation view also returns 200.
								startActivityForResult(reservation_complete,
										200);
							} else {
								showErrorDialog(mContext
										.getString(R.string.book_room_reservation_error));
							}
						}
					}

					@Override
					public void onImageDownloadComplete(InputStream is,
							String url, int array_size, int actual_pos,
							String tag) {

					}

					@Override
					public void onErrorListener(String message, int dataType,
							String url) {
						// A network failure on the reservation POST takes the same path as a
						// rejected reservation.
						reservationFailed();
					}

				});

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("xml", completeXML));

		bbliberyReservationRequest.setPostParams(nameValuePairs);
		bbliberyReservationRequest.setReq_mode("POST");
		bbliberyReservationRequest.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_INPUTSTREAM);
		bbliberyReservationRequest.run();
	}

	/** Shows the form again, without the progress bar, and the reservation error. */
	private void reservationFailed() {
		// Posting to the UI thread lets this method be called from any thread, while the error
		// dialog call is made directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				wrapper.setVisibility(View.VISIBLE);
				dismissPBar();
			}
		});
		showErrorDialog(mContext.getString(R.string.book_room_reservation_error));
	}

	/**
	 * Returns true only when the first //RoomUpdateMessage/Succmessage node has the text
	 * "Successfully inserted". A missing node leaves textContent at "" and gives false. Parser,
	 * XPath and IO errors are printed and also give false.
	 */
	private boolean isReservationDone(InputStream is) {
		boolean done = false;
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		Document document;

		String textContent = "";

		try {
			factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations where the parser supports it
			try {
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException e) {
			}
			// Entity references stay as nodes in the tree instead of being replaced by their
			// replacement text.
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
			document = builder.parse(is);
			document.getDocumentElement().normalize();

			XPathFactory xpathFactory = XPathFactory.newInstance();
			String xpath_succ_message = "//RoomUpdateMessage/Succmessage";
			XPathExpression xpathExp = xpathFactory.newXPath().compile(
					xpath_succ_message);
			NodeList nodeList = (NodeList) xpathExp.evaluate(document,
					XPathConstants.NODESET);

			if (nodeList != null && nodeList.getLength() > 0) {
				Node item = nodeList.item(0);
				textContent = item.getTextContent();
			}
			// compareToIgnoreCase returning 0 means equal apart from case. "SUCCESSFULLY INSERTED"
			// counts, but any added surrounding whitespace does not.
			if (textContent.compareToIgnoreCase("Successfully inserted") == 0)
				done = true;

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return done;
	}

	/**
	 * Cancels the booking-XML and reservation requests if they are still pending and clears their
	 * fields. The card-type request is left untouched.
	 */
	@Override
	protected void onDestroy() {

		if (zentetix_bbliveryRequest != null
				&& !zentetix_bbliveryRequest.isCancelled()) {
			zentetix_bbliveryRequest.cancel(true);
			zentetix_bbliveryRequest = null;
		}

		if (bbliberyReservationRequest != null
				&& !bbliberyReservationRequest.isCancelled()) {
			bbliberyReservationRequest.cancel(true);
			bbliberyReservationRequest = null;
		}

		super.onDestroy();
	}

	/**
	 * First step of submitting: the form is hidden behind the progress bar, then the booking
	 * parameters are posted to the room base URL. The XML reply is not checked for success here
	 * and goes straight into updateXML.
	 */
	private void doZentetixBBLiveryRequest() {
		if (zentetix_bbliveryRequest != null) {
			zentetix_bbliveryRequest.cancel(true);
			zentetix_bbliveryRequest = null;
		}
		
		try {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showPBar();
					// The wrapper stays GONE until the reservation callback or reservationFailed
					// shows it again. This request's own error listener only calls
					// handleExceptions and does not restore it.
					wrapper.setVisibility(View.GONE);
				}
			});
			
		} catch (Exception e) {
		}

		zentetix_bbliveryRequest = new HttpBackgroundThread(this,
				UrlsFactory.getRoomBaseUrl(),
				new HttpBackgroundThread.OnDownloadListener() {
					@Override
					public void onJSONDwonloadListener(Object json,
							Class<?> cls, String tag) {
						if (json instanceof InputStream) {
							InputStream is = (InputStream) json;

							try {
								String updateXML = updateXML(is);

								// The reservation POST is started only from here, with the XML
								// built from this response. If parsing throws, no reservation
								// request is made and the form comes back with the error.
								doBBLiveryReservationRequest(updateXML);
							} catch (Exception e) {
								e.printStackTrace();
								reservationFailed();
							}
						}
					}

					@Override
					public void onImageDownloadComplete(InputStream is,
							String url, int array_size, int actual_pos,
							String tag) {

					}

					@Override
					public void onErrorListener(String message, int dataType,
							String url) {
						try {
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									handleExceptions(offlineBody,
											pBarLayout, "nodata");									
								}
							});
							
						} catch (Exception e) {
						}
					}

				});

		zentetix_bbliveryRequest.setReq_mode("POST");
		zentetix_bbliveryRequest.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_INPUTSTREAM);
		zentetix_bbliveryRequest.setPostParams(getParamsBBLiveryRequest());
		zentetix_bbliveryRequest.run();
	}

	/**
	 * Posts getAcceptedCardsByProperty for the current property_id and expects a JSON array of
	 * strings, each becoming one spinner entry.
	 */
	private void doZentetixCreditCardTypeRequest() {
		if (zentetix_CreditCardRequest != null) {
			zentetix_CreditCardRequest.cancel(true);
			zentetix_CreditCardRequest = null;
		}

		zentetix_CreditCardRequest = new HttpBackgroundThread(this,
				UrlsFactory.getRoomBaseUrl(),
				new HttpBackgroundThread.OnDownloadListener() {
					@Override
					public void onJSONDwonloadListener(Object json,
							Class<?> cls, String tag) {
						if (json instanceof InputStream) {
							final InputStream is = (InputStream) json;
							// Gson reads the stream inside this Runnable, so parsing happens on
							// the UI thread. The stream is declared final so the anonymous
							// Runnable can capture it.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Gson parser = new Gson();
									String[] creditCardTypes = parser
											.fromJson(
													new InputStreamReader(
															is),
													String[].class);

									ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
											mContext, R.layout.spinner_item,
											creditCardTypes);
									// The closed spinner and its drop-down rows use separate item
									// layouts.
									adapter.setDropDownViewResource(R.layout.spinner_item_d_d);

									card_type.setAdapter(adapter);

									adapter.notifyDataSetChanged();

								}
							});
						}
					}

					@Override
					public void onImageDownloadComplete(InputStream is,
							String url, int array_size, int actual_pos,
							String tag) {

					}

					@Override
					public void onErrorListener(String message, int dataType,
							String url) {
						try {
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									handleExceptions(offlineBody,
											pBarLayout, "nodata");									
								}
							});
							
						} catch (Exception e) {
						}
					}

				});

		zentetix_CreditCardRequest.setReq_mode("POST");
		zentetix_CreditCardRequest.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_INPUTSTREAM);
		zentetix_CreditCardRequest
				.setPostParams(getParamsCreditCardTypeRequest());
		zentetix_CreditCardRequest.run();
	}

	/**
	 * Appends seven children (card type, holder, number, expiry, CVV, mail as Submitby, and phone)
	 * to every Room element anywhere in the booking reply, then serialises the modified document.
	 * For example, a reply with two Room elements gains fourteen new elements. Parse and XPath
	 * exceptions propagate, and the caller turns them into reservationFailed.
	 */
	private String updateXML(InputStream is) throws XPathExpressionException,
			ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations where the parser supports it
		try {
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
		} catch (ParserConfigurationException e) {
		}
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(is);
		document.getDocumentElement().normalize();

		XPathFactory xpathFactory = XPathFactory.newInstance();
		String xpath = "//Room";
		XPathExpression xpathExp = xpathFactory.newXPath().compile(xpath);
		NodeList nodeList = (NodeList) xpathExp.evaluate(document,
				XPathConstants.NODESET);

		// Falls back to "" when nothing is selected, for example while the card-type list has not
		// loaded or came back empty.
		Object selectedCardType = card_type.getSelectedItem();
		String cardTypeValue = selectedCardType != null ? selectedCardType
				.toString() : "";

		// If there are no Room elements, nothing is appended and the reply is returned
		// re-serialised but otherwise unchanged.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);

			appendXMLElement(node, document, "Cardtype", cardTypeValue);
			appendXMLElement(node, document, "Cardholder", name.getText()
					.toString());
			appendXMLElement(node, document, "Cardnumber", card_number.getText()
					.toString());
			appendXMLElement(node, document, "Cardexpiry", expire.getText()
					.toString());
			appendXMLElement(node, document, "Cvv", ccv.getText().toString());
			appendXMLElement(node, document, "Submitby", mail.getText()
					.toString());
			appendXMLElement(node, document, "Telephone", phone.getText()
					.toString());

		}

		return getStringFromDocument(document);
	}

	/**
	 * setTextContent stores the value as a text node, so characters such as & or < are escaped on
	 * serialisation instead of becoming markup. New elements go after any existing children, in
	 * call order.
	 */
	private void appendXMLElement(Node node, Document document, String name,
			String value) {
		Element newelement = document.createElement(name);
		newelement.setTextContent(value);
		node.appendChild(newelement);
	}

	/**
	 * Runs an identity transform of the whole DOM into a string with default output settings,
	 * which include an XML declaration. On TransformerException it returns null, which updateXML
	 * passes on as its result.
	 */
	public String getStringFromDocument(Document doc) {
		try {
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);
			return writer.toString();
		} catch (TransformerException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the first request's body: method, gps coordinates, user id, session token, fixed
	 * language "it", returnxml mode, the booking fields from the Intent, total, pax and status
	 * "1". Values taken from missing extras are null.
	 */
	private List<NameValuePair> getParamsBBLiveryRequest() {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("method", "bookReservationRequest"));
		params.add(new BasicNameValuePair("lat", gps.getLatitudeString()));
		params.add(new BasicNameValuePair("lng", gps.getLongitudeString()));
		params.add(new BasicNameValuePair("userid", MainApplication
				.getResourceDescriptor().getUser_id()));
		params.add(new BasicNameValuePair("token", SessionProvider
				.sessionManager(mContext).get(UserData.KEY_TOKEN)));
		params.add(new BasicNameValuePair("lang", "it"));

		params.add(new BasicNameValuePair("mode", "returnxml"));

		params.add(new BasicNameValuePair("checkin_date", checkin_date));
		params.add(new BasicNameValuePair("checkout_date", checkout_date));
		params.add(new BasicNameValuePair("property_id", property_id));
		params.add(new BasicNameValuePair("room_id", room_id));
		// The name and surname fields are joined with one space. A name A with an empty surname
		// gives "A " with a trailing space.
		params.add(new BasicNameValuePair("guest_name", name.getText()
				.toString() + " " + surname.getText().toString()));
		params.add(new BasicNameValuePair("total", price));
		params.add(new BasicNameValuePair("pax", pax));
		params.add(new BasicNameValuePair("status", "1"));

		return params;
	}

	/**
	 * Only the method and property id are sent, so the card list depends solely on the property.
	 */
	private List<NameValuePair> getParamsCreditCardTypeRequest() {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("method",
				"getAcceptedCardsByProperty"));
		params.add(new BasicNameValuePair("property_id", property_id));

		return params;
	}

	@Override
	protected void onActivityResult(int request_code, int result_code,
			Intent data) {
		// Both request code and result code must be 200. Then this screen hands 200 back to its
		// own caller and finishes; any other result leaves the form open, and super is always
		// called.
		if (request_code == 200 && result_code == 200) { // came from
															// reservation view
			setResult(result_code);
			finish();
		}

		super.onActivityResult(request_code, result_code, data);
	}
}
