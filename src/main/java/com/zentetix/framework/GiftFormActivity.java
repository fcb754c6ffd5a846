/*
 * Collects a gift's sender, recipient, message and delivery mode, and returns them to the caller
 * as string extras. getData copies any incoming extras into the shared data map before the views
 * exist. updateUI then fills the fields from that map or from defaults, and two mode buttons
 * switch between an e-mail field and a QR-code panel. Next validates the fields and rebuilds the
 * map from them. Next and Back both finish with result code 200 and every map entry as an extra,
 * so Back returns what the map last held, not the unsaved field text.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GiftFormActivity extends ZenteTixActivity {

	private EditText reciver_email;
	private EditText reciverName;
	private EditText senderName;
	private EditText message;

	private Button save;
	private Button email;
	private Button next;

	private LinearLayout qrcode_wrapper;
	
	private LinearLayout deleteGiftWrapper;
	private Button deleteGift;
	

	/**
	 * Gift stored as strings under reciver_name, sender_name, message, reciver_email and
	 * delivery_mode; the same keys are used for incoming and outgoing extras.
	 */
	private HashMap<String, String> data = new HashMap<String, String>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateContentView, because updateUI and the delivery-mode check at its
		// end both read the map.
		getData();
		this.onCreateContentView();
		dismissPBar();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreateContentView() {

		setContentView(R.layout.gift_form_layout, R.id.wrapper);

		bgContainer.setImageDrawable(new ColorDrawable(Color
				.parseColor("#e1e1e1")));

		this.email = (Button) findViewById(R.id.email);
		this.save = (Button) findViewById(R.id.save);
		this.qrcode_wrapper = (LinearLayout) findViewById(R.id.qrcode_icon_wrapper);
		this.reciver_email = (EditText) findViewById(R.id.reciverEmail);
		this.reciverName = (EditText) findViewById(R.id.reciverName);
		this.senderName = (EditText) findViewById(R.id.senderName);
		this.message = (EditText) findViewById(R.id.message);
		this.next = (Button) findViewById(R.id.next);
		
		this.deleteGiftWrapper = (LinearLayout) findViewById(R.id.deleteGiftWrapper);
		this.deleteGift = (Button) findViewById(R.id.deleteGift);

		updateUI();
		
		deleteGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the map sends updateUI into its empty branch, which resets the fields
				// and hides the delete row; a later Back then returns no extras.
				if(data != null) data.clear();
				updateUI();
			}
		});

		// Mail mode is shown as selected at start.
		email.setBackgroundDrawable(getApplication().getResources().getDrawable(
				R.drawable.mail_gift_button_selected));
		save.setBackgroundDrawable(getApplication().getResources().getDrawable(
				R.drawable.save_gift_button_normal));

		email.setTextColor(getApplication().getResources().getColor(
				android.R.color.white));
		save.setTextColor(Color.parseColor("#9a9a9a"));

		email.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				
				v.setBackgroundDrawable(getApplication().getResources()
						.getDrawable(R.drawable.mail_gift_button_selected));
				save.setBackgroundDrawable(getApplication().getResources()
						.getDrawable(R.drawable.save_gift_button_normal));
				email.setTextColor(getApplication().getResources().getColor(
						android.R.color.white));
				save.setTextColor(Color.parseColor("#9a9a9a"));
				
				reciver_email.setVisibility(View.VISIBLE);
				qrcode_wrapper.setVisibility(View.GONE);
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				v.setBackground(getApplication().getResources().getDrawable(
						R.drawable.save_gift_button_selected));
				email.setBackground(getApplication().getResources().getDrawable(
						R.drawable.mail_gift_button_normal));
				save.setTextColor(getApplication().getResources().getColor(
						android.R.color.white));
				email.setTextColor(Color.parseColor("#9a9a9a"));
				
				// QR mode hides the e-mail field and clears it, so Next stores an empty
				// reciver_email rather than an address typed earlier.
				reciver_email.setVisibility(View.GONE);
				qrcode_wrapper.setVisibility(View.VISIBLE);
				reciver_email.getText().clear();
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// On invalid data an error dialog is shown and the activity stays open.
				if (isValidFormData()) {
					
					if(data != null)
					data.clear();
					
					data.put("reciver_name", reciverName.getText().toString());
					data.put("sender_name", senderName.getText().toString());
					data.put("message", message.getText().toString());
					data.put("reciver_email", reciver_email.getText()
							.toString());
					// "0" means the e-mail field was visible (mail mode); "1" means QR mode.
					data.put("delivery_mode",
							reciver_email.getVisibility() == View.VISIBLE ? "0" : "1");

					Intent inte = makeIntentData();
					setResult(200, inte);
					finish();
				}

			}
		});
		// Restores QR mode for a gift saved with delivery_mode "1" by running the save listener;
		// any other value, null included, keeps mail mode.
		if ("1".equals(data.get("delivery_mode"))) save.performClick();
	}

	/**
	 * Checks the sender name, then the recipient name, then the e-mail only in mail mode. The
	 * first empty field gets its own error dialog and a false result. Text is not trimmed, so
	 * whitespace counts as filled.
	 */
	private boolean isValidFormData() {
		boolean result = false;

		if (senderName.getText().toString().length() == 0) {

			showErrorDialog(getApplication().getResources().getString(
					R.string.gift_form_required_sender_name));

		} else if (reciverName.getText().toString().length() == 0) {

			showErrorDialog(getApplication().getResources().getString(
					R.string.gift_form_required_reciver_name));

		} else if (reciver_email.getVisibility() == View.VISIBLE && reciver_email.getText().toString().length() == 0) {

			showErrorDialog(getApplication().getResources().getString(
					R.string.gift_form_required_reciver_email));

		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Back also returns the map with code 200, so the caller gets a result whether or not Next was
	 * pressed.
	 */
	@Override
	public void onBackPressed() {

		Intent inte = makeIntentData();
		setResult(200, inte);
		finish();
	}

	/**
	 * Copies each map entry as a string extra; an empty map gives an intent with no extras.
	 */
	private Intent makeIntentData() {

		Intent inte = new Intent();

		Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<String, String> item = iterator
					.next();
			inte.putExtra(item.getKey(), item.getValue());
		}

		return inte;
	}

	/**
	 * The default sender is first name, a space, then surname from the session; "A" and "B" give
	 * "A B", and a missing part prints as "null".
	 */
	private void updateUI() {
		HashMap<String, String> user 	= SessionProvider.sessionManager(this);
		String default_sender_name 		= user.get(UserData.KEY_USER_FIRST_NAME) + " " + user.get(UserData.KEY_USER_SURNAME);
		
		
		if (data != null && data.size() > 0) {
			reciverName.setText(data.get("reciver_name"));
			senderName.setText((data.get("sender_name") == null || data.get("sender_name").length() == 0) ? default_sender_name : data.get("sender_name"));
			message.setText(data.get("message"));
			reciver_email.setText(data.get("reciver_email"));
			deleteGiftWrapper.setVisibility(View.VISIBLE);
		} else {
			reciverName.setText("");
			senderName.setText(default_sender_name);
			message.setText("");
			reciver_email.setText("");
			deleteGiftWrapper.setVisibility(View.GONE);
		}
	}

	private void getData() {
		// Whenever there is any extra, all five keys are stored, possibly as null. That makes the
		// map non-empty, so updateUI treats it as an existing gift and shows the delete row.
		if(getIntent().getExtras() != null && getIntent().getExtras().size() > 0){
			String reciver_name		= getIntent().getExtras().getString("reciver_name");
			String sender_name		= getIntent().getExtras().getString("sender_name");
			String message			= getIntent().getExtras().getString("message");
			String reciver_email	= getIntent().getExtras().getString("reciver_email");
			String delivery_mode	= getIntent().getExtras().getString("delivery_mode");
			
			data.put("reciver_name", reciver_name);
			data.put("sender_name", sender_name);
			data.put("message", message);
			data.put("reciver_email", reciver_email);
			data.put("delivery_mode", delivery_mode);
		}
	}
}
