/*
 * Reads the product map from the intent, fills the title, subtitle, price and optional image, and
 * wires two buttons. The gift button opens GiftFormActivity with request code 200, and
 * onActivityResult stores the returned details in the gift map. The PayPal button joins the gift
 * map with the user, token and product into the checkout URL. The gift map is the state shared
 * between the form result and the URL.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * A purchasable product (extra "itemMap") and its payment: with "paypal" among the payment
 * methods (extra "task"), PayPalWebView opens the product's checkout ("pay_url") for the logged-in
 * user, with the gift details when the user made it a gift through GiftFormActivity. Without a
 * login token the login screen opens instead.
 */
public class VoucherPaymentDetailActivity extends ZenteTixActivity {

	/**
	 * These are the only keys copied from the gift form's result into the gift map, and from there
	 * into the checkout query.
	 */
	private static final String[] GIFT_KEYS = { "reciver_name", "sender_name", "message", "reciver_email", "delivery_mode" };

	private HashMap<String, String> item;
	private HashMap<String, String> gift = new HashMap<String, String>();
	private TextView giftInfo;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the sender put a HashMap of strings under itemMap. A missing extra
		// becomes an empty map, so the later get calls return null instead of throwing.
		item = (HashMap<String, String>) in.getSerializableExtra("itemMap");
		if (item == null) item = new HashMap<String, String>();
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		setContentView(R.layout.voucher_payment_layout, R.id.wrapper);
		((TextView) findViewById(R.id.title)).setText(item.get("title"));
		((TextView) findViewById(R.id.subtitle)).setText(item.get("subtitle"));
		((TextView) findViewById(R.id.price)).setText(item.get("price"));
		if (Utils.isNotEmpty(item.get("image"))) {
			imageLoader.displayImage(UrlsFactory.getCdnUrl(item.get("image"), widthDevice, 0), (ImageView) findViewById(R.id.pic));
		}
		giftInfo = (TextView) findViewById(R.id.gift_info);
		findViewById(R.id.gift).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent form = new Intent(mContext, GiftFormActivity.class);
				// The current gift details go back to the form as extras, and the form's result
				// arrives in onActivityResult under the same request code 200.
				for (String key : gift.keySet()) form.putExtra(key, gift.get(key));
				startActivityForResult(form, 200);
			}
		});
		Button paypal = (Button) findViewById(R.id.paypal);
		String task = in.getStringExtra("task");
		// This is a substring test, so any task text containing paypal shows the button. A null
		// task hides it.
		paypal.setVisibility(task != null && task.contains("paypal") ? View.VISIBLE : View.GONE);
		paypal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a token the user is sent to log in, and the checkout opens only on a
				// later tap.
				if (!SessionProvider.haveLoginToken(mContext)) {
					startActivity(new Intent(mContext, LoginViewActivity.class));
					return;
				}
				Intent pay = new Intent(mContext, PayPalWebView.class);
				pay.putExtra("redirect", checkoutUrl());
				startActivity(pay);
			}
		});
	}

	/** The product's pay_url with the user, token, product and the gift details, URL-encoded. */
	private String checkoutUrl() {
		// Gift keys go in first, so userid, token, uniqueid and method replace any gift entry with
		// the same name. Parameter order follows HashMap iteration and is not fixed.
		HashMap<String, String> params = new HashMap<String, String>(gift);
		params.put("userid", MainApplication.getResourceDescriptor().getUser_id());
		params.put("token", SessionProvider.getSessionToken(mContext));
		params.put("uniqueid", item.get("uniqueid"));
		params.put("method", "paypal");
		StringBuilder url = new StringBuilder(item.get("pay_url"));
		// The first separator depends on whether pay_url already has a query. For example, a
		// pay_url that already contains ?a=1 gets &userid=... appended, while one without a query
		// gets ?userid=....
		char sep = url.indexOf("?") < 0 ? '?' : '&';
		try {
			for (String key : params.keySet()) {
				// Null values are encoded as empty strings, so every key still appears in the
				// query, for example as message=.
				url.append(sep).append(key).append('=').append(URLEncoder.encode(params.get(key) == null ? "" : params.get(key), "UTF-8"));
				sep = '&';
			}
		} catch (Exception e) {
			// If encoding fails, the URL is returned with only the parameters appended before the
			// failure.
			Log("checkout url: " + e);
		}
		return url.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 200 from the form counts. Any other result keeps the earlier gift
		// details.
		if (requestCode == 200 && resultCode == 200) {
			gift.clear();
			// The map is cleared first, and then refilled only when a receiver name came back. An
			// empty name therefore removes the gift, and the info line is hidden.
			if (data != null && Utils.isNotEmpty(data.getStringExtra("reciver_name"))) {
				for (String key : GIFT_KEYS) gift.put(key, data.getStringExtra(key));
			}
			giftInfo.setText(getString(R.string.voucher_gift_for, gift.get("reciver_name")));
			giftInfo.setVisibility(gift.isEmpty() ? View.GONE : View.VISIBLE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
