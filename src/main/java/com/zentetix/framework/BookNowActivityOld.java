/*
 * Fills a booking detail screen and offers call, SMS and e-mail buttons for it. onCreate inflates
 * the layout, hides the scroll view and shows a progress bar, then calls onCreateContentView
 * directly. That method reads colours, icons and alpha from IPConstants.app_settings and reads one
 * booking row through mDatabaseHelper. It then styles each box and shows only the contact buttons
 * that have a value, before revealing the scroll view and dismissing the progress bar. onStart and
 * onStop open and close a Flurry session around the visible lifetime.
 */
package com.zentetix.framework;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

/**
 * Shows the details of a booking together with the buttons to book it by call, SMS or e-mail.
 */
public final class BookNowActivityOld extends ZenteTixActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The returned root view is kept in detailView, and every findViewById in
		// onCreateContentView searches it, so this must run before content is built.
		detailView = setContentView(R.layout.book_now_view_layout_old2, R.id.book_now_layout);

		setScrollView();

		// The same fade pair is applied when the screen opens and again on back press.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		// hidden until the content has been filled in
		if (mScrollView != null) {

			mScrollView.setVisibility(View.GONE);

		}

		if (pBarLayout != null) {

			// The bar is shown only if the layout provided one, and onCreateContentView runs
			// synchronously right after, so it stays up only while the views are being filled.
			showPBar();

		}

		onCreateContentView();

	}

	@Override
	public void onCreateContentView() {
		
		
		int backgroundHeaderColor;
	
		
		// A setting of "clear", in any letter case, maps to a fully transparent colour and any
		// other value goes through ColorParser; the key must exist, because equalsIgnoreCase is
		// called on the returned value.
		if(IPConstants.app_settings.get("app_std_booking_header_bg_color").equalsIgnoreCase("clear")){
		
			backgroundHeaderColor=Color.TRANSPARENT;
		
		}else{
		
			backgroundHeaderColor=ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_header_bg_color"));
		
		}
		
		int booking_header_text_color;
		
		if(IPConstants.app_settings.get("app_std_booking_section_header_text_color").equalsIgnoreCase("clear")){
			
			booking_header_text_color=Color.TRANSPARENT;
		
		}else{
		
			booking_header_text_color=ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_section_header_text_color"));
		
		}
		
		//Book now main title 
		TextView headerTv = (TextView) detailView.findViewById(R.id.title_book_now);
		headerTv.setBackgroundColor(backgroundHeaderColor);
		headerTv.setTextColor(booking_header_text_color);

		LinearLayout contentContainer = (LinearLayout) detailView.findViewById(R.id.content_container);

		int boxBgColor;

		if (IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")) {

			boxBgColor=Color.TRANSPARENT;

		} else {

			boxBgColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));

		}

		contentContainer.setBackgroundColor(boxBgColor);

		//default borderRadius
		int borderRadius =10;
		//default border width
		int borderWidth=2;

		//box border color
		int boxBorderColor=Color.GRAY;

		
		// The border stays fully opaque while the fill alpha comes from settings.
		int borderAlpha = 255;
		
		// The setting is a fraction scaled to 0-255, for example "0.5" gives 127.5, which
		// Math.round turns into 128.
		int alpha =Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha"))*255.0f);

		
		int textColor;

		if (IPConstants.app_settings.get("app_std_text_color").equalsIgnoreCase("clear")) {

			textColor=Color.TRANSPARENT;

		} else {

			textColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));

		}

		final LinearLayout courseDetail = (LinearLayout) detailView.findViewById(R.id.course_detail);

		//set course detail layout
		GradientDrawable cdBg = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, boxBorderColor, alpha, borderAlpha, borderWidth, null);

		courseDetail.setBackgroundDrawable(cdBg);

		final TableRow courseDetailHeader = (TableRow) detailView.findViewById(R.id.course_detail_title_tablerow_layout);

		//set course detail header
		GradientDrawable chBg = CustomGradientDrawable.getShapedDrawable(borderRadius, backgroundHeaderColor, 0, borderWidth, "round_top");

		// Headers use the shorter getShapedDrawable overload with the "round_top" option, while
		// the box bodies use the version that also takes the border colour and both alpha values.
		courseDetailHeader.setBackgroundDrawable(chBg);

		final ImageView courseDetailHeaderIcon = (ImageView) detailView.findViewById(R.id.course_detail_header_icon);



		courseDetailHeaderIcon.setImageDrawable((BitmapDrawable)  BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_header_ico"), getActivity()));

		final TextView courseDetailHeaderTv = (TextView) detailView.findViewById(R.id.course_detail_header_text);
		courseDetailHeaderTv.setTextColor(booking_header_text_color);

		// The booking is looked up by the "uniqueid" extra.
		Cursor c = mDatabaseHelper.getBookingDetail(in.getStringExtra("uniqueid"));

		// Only the first row is read, so the booking must exist for the column reads below to
		// succeed.
		c.moveToFirst();

		final String name=c.getString(c.getColumnIndex("name"));
		final String phone=c.getString(c.getColumnIndex("phone"));
		final String sms=c.getString(c.getColumnIndex("sms"));
		final String email=c.getString(c.getColumnIndex("email"));
		// The weekday comes from the launching intent rather than the database row.
		final String weekday=getIntent().getStringExtra("dayOfWeek");
		final String hour=c.getString(c.getColumnIndex("hour_stop"));

		final ImageView courseDetailDataIcon = (ImageView) detailView.findViewById(R.id.course_detail_data_icon);


		courseDetailDataIcon.setImageDrawable((BitmapDrawable)  BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_date_ico"), getActivity()));

		final TextView courseDetailDataTv = (TextView) detailView.findViewById(R.id.course_detail_data_text);
		courseDetailDataTv.setTextColor(textColor);
		courseDetailDataTv.setText(weekday);

		final ImageView courseDetailHourIcon = (ImageView) detailView.findViewById(R.id.course_detail_hour_icon);
		courseDetailHourIcon .setImageDrawable((BitmapDrawable)  BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_hour_ico"), getActivity()));

		final TextView courseDetailHourTv = (TextView) detailView.findViewById(R.id.course_detail_hour_text);
		courseDetailHourTv.setTextColor(textColor);
		// This reads the same "hour_stop" column already stored in hour.
		courseDetailHourTv.setText(c.getString(c.getColumnIndex("hour_stop")));

		final LinearLayout bookNowButtons = (LinearLayout) detailView.findViewById(R.id.book_now_buttons_layout);

		//set book now buttons layout
		GradientDrawable bnBg = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, boxBorderColor, alpha, borderAlpha, borderWidth, null);

		bookNowButtons.setBackgroundDrawable(bnBg);

		final TableRow bookNowButtonsHeader= (TableRow) detailView.findViewById(R.id.book_now_buttons_title_tablerow_layout);

		//set book now buttons header
		GradientDrawable bnhBg = CustomGradientDrawable.getShapedDrawable(borderRadius, backgroundHeaderColor, 0, borderWidth, "round_top");

		bookNowButtonsHeader.setBackgroundDrawable(bnhBg);

		final ImageView bnHeaderIcon = (ImageView) detailView.findViewById(R.id.book_now_buttons_title_header_icon);

		bnHeaderIcon.setImageDrawable((BitmapDrawable)  BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_header_ico"), getActivity()));

		final TextView bnHeaderTv = (TextView) detailView.findViewById(R.id.book_now_buttons_title_header_text);
		bnHeaderTv.setTextColor(booking_header_text_color);

		final LinearLayout buttonCall = (LinearLayout) detailView.findViewById(R.id.button_call);
		final TextView textviewCall = (TextView) detailView.findViewById(R.id.call_textview);

		// The call button is removed entirely when the row has no phone number, so the remaining
		// buttons take its space.
		if (phone == null || phone.equals("")) {

			buttonCall.setVisibility(View.GONE);

		} else {

			ImageView callIcon = (ImageView) detailView.findViewById(R.id.call_icon);

			callIcon.setImageDrawable((BitmapDrawable)  BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_call_ico"), getActivity()));

			// The button colour has no "clear" handling and is used for both fill and border, so
			// the border blends into the fill.
			int buttonBookNowColor=ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_confirm_button_bg_color"));

			GradientDrawable bookBg = CustomGradientDrawable.getShapedDrawable(borderRadius, buttonBookNowColor, buttonBookNowColor, alpha, borderAlpha, borderWidth, null);

			buttonCall.setBackgroundDrawable(bookBg);
			textviewCall.setTextColor(booking_header_text_color);
			textviewCall.setText("CALL");

			buttonCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					// ACTION_CALL places the call directly instead of opening the dialer, which on
					// Android requires the CALL_PHONE permission.
					String uri = "tel:" + phone;
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse(uri));
					startActivity(intent);


				}
			});

		}



		final LinearLayout buttonSms = (LinearLayout) detailView.findViewById(R.id.button_sms);
		final TextView textviewSms = (TextView) detailView.findViewById(R.id.sms_textview);

		// TextUtils.isEmpty treats null and "" alike, matching the explicit check used for the
		// phone.
		if (TextUtils.isEmpty(sms)) {

			buttonSms.setVisibility(View.GONE);

		} else {

			ImageView smsIcon = (ImageView) detailView.findViewById(R.id.sms_icon);

			smsIcon.setImageDrawable((BitmapDrawable)  BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_sms_ico"), getActivity()));

			int buttonBookNowColor=ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_confirm_button_bg_color"));

			// Unlike the call and e-mail buttons, the SMS button uses the "round_top" shape
			// option.
			GradientDrawable bookBg = CustomGradientDrawable.getShapedDrawable(borderRadius, buttonBookNowColor, buttonBookNowColor, alpha, borderAlpha, borderWidth, "round_top");

			buttonSms.setBackgroundDrawable(bookBg);
			textviewSms.setTextColor(booking_header_text_color);
			textviewSms.setText("SMS");

			buttonSms.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					// An "sms:" URI with ACTION_SENDTO opens a messaging app addressed to that
					// number, and the "sms_body" extra pre-fills the text.
					Uri sms_uri = Uri.parse("sms:" + sms);

					// The body is the resource text followed by the quoted booking name, the
					// weekday and the hour, for example resource text plus ` "Yoga" Monday 18:00`.
					String bodyMessage = getApplication().getResources().getString(R.string.sms_book_body) + " \""+name+"\" "+weekday+" "+hour;

					Intent sms_intent = new Intent(android.content.Intent.ACTION_SENDTO, sms_uri);
					sms_intent.putExtra("sms_body", bodyMessage);

					startActivity(sms_intent);

				}
			});

		}

		final LinearLayout buttonEmail = (LinearLayout) detailView.findViewById(R.id.button_email);
		final TextView textviewEmail = (TextView) detailView.findViewById(R.id.email_textview);

		if (TextUtils.isEmpty(email)) {

			buttonEmail.setVisibility(View.GONE);

		} else {

			ImageView emailIcon = (ImageView) detailView.findViewById(R.id.email_icon);

			emailIcon.setImageDrawable((BitmapDrawable)  BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_email_ico"), getActivity()));

			int buttonBookNowColor=ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_confirm_button_bg_color"));

			GradientDrawable bookBg = CustomGradientDrawable.getShapedDrawable(borderRadius, buttonBookNowColor, buttonBookNowColor, alpha, borderAlpha, borderWidth, null);

			buttonEmail.setBackgroundDrawable(bookBg);
			textviewEmail.setTextColor(booking_header_text_color);
			textviewEmail.setText("EMAIL");

			buttonEmail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					// The e-mail body reuses the SMS body string, so both channels send the same
					// wording.
					String bodyMessage = getApplication().getResources().getString(R.string.sms_book_body) + " \""+name+"\" "+weekday+" "+hour;

					Intent intent;

					try {

						intent = new Intent(android.content.Intent.ACTION_SEND);
						// The "message/rfc822" type limits the candidate apps to those that handle
						// e-mail.
						intent.setType("message/rfc822");
						intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
						intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getApplication().getResources().getString(R.string.email_book_subject));
						intent.putExtra(android.content.Intent.EXTRA_TEXT, bodyMessage);
						startActivity(intent);

					} catch(ActivityNotFoundException e) {

						// With no app able to send, the exception is only logged and the click has
						// no visible effect.
						e.printStackTrace();

					} catch (Exception e) {

						e.printStackTrace();

					}


				}
			});


		}

		// The cursor is passed on only after every column has been read; the listeners captured
		// plain strings, so they keep working afterwards.
		Utils.manageCursor(c);

		if (mScrollView != null) {

			// The content is revealed only after every box and button has been configured.
			mScrollView.setVisibility(View.VISIBLE);

		}


		dismissPBar();

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


	}

	@Override
	protected void onStop() {

		
		// The Flurry session is closed before super.onStop, and it is paired with the registration
		// made in onStart.
		FlurryAgent.onEndSession(this);

		super.onStop();

	}

	@Override
	protected void onStart() {

		super.onStart();

		Utils.registerFlurryAgent(this);

	}

}
