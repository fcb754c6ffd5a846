/*
 * Collects a hotel search (city, check-in and check-out dates, guest count) and starts
 * HotelListActivity with them as string extras. onCreateContentView binds the views and listeners,
 * then initCalendar seeds today and today plus two days. The chosen Calendar objects live as tags
 * on the two day-label views, and the date picker, the validation and the search button all read
 * them back from there. Tapping the city field opens SearchRoomViewActivity for a result, and
 * onActivityResult copies the returned title into the field. A search needs checkout strictly
 * after checkin and a non-empty city.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SearchRoomActivity extends ZenteTixActivity {
	
	
	private EditText search_view;
	/**
	 * One picker shared by both date rows; each row installs its own listener and start date just
	 * before showing it, so the row tapped last decides which date a pick updates.
	 */
	private DatePicker calendar;
	
	private LinearLayout checkin_container;
	private LinearLayout checkout_container;
	
	private TextView checkin_day_label;
	private TextView checkout_day_label;
	private TextView checkin_day_number;
	private TextView checkout_day_number;
	private TextView checkin_month_name;
	private TextView checkout_month_name;
	private TextView checkin_label;
	private TextView checkout_label;
	private TextView person_label;
	private TextView person_count_display;
	private Button person_minus;
	private Button person_plus;
	private TextView title;
	private ImageView search_icon;
	private Button search_btn;
	private HashMap<String, Object> values;
	/**
	 * Read from the launching intent's extras when the content view is built.
	 */
	private String controller_args;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All view setup goes through onCreateContentView, so rebuilding the content there also
		// rebinds every listener.
		onCreateContentView();
	}
	
	@Override
	public void onCreateContentView() {
		setContentView(R.layout.search_room_layout, R.id.container);
		dismissPBar();
		
		calendar = new DatePicker(SearchRoomActivity.this, null);
		
		title = (TextView) findViewById(R.id.title);
		checkin_label = (TextView) findViewById(R.id.checkin_label);
		checkout_label = (TextView) findViewById(R.id.checkout_label);
		person_label = (TextView) findViewById(R.id.personLabel);
		
		search_view = (EditText) findViewById(R.id.search);
		
		search_icon = (ImageView) findViewById(R.id.search_icon);
		
		IconDrawable search_icon_d = new IconDrawable(mContext, Iconify.IconValue.fa_search);
		search_icon_d.color(ColorParser.parseColor("9a9a9a"));
		search_icon.setImageDrawable(search_icon_d);
		
		// Intent.getExtras returns null when no extras were attached, so this screen expects to be
		// launched with a bundle carrying controller_args.
		Bundle controller_context = getIntent().getExtras();
		controller_args = controller_context.getString("controller_args");
		
		search_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_city_list = new Intent(SearchRoomActivity.this, SearchRoomViewActivity.class);
				// The result is matched on result code 100 in onActivityResult, which is the code
				// the city list sets; the request code is not checked.
				startActivityForResult(intent_city_list, 100);
			}
		});
		
		checkin_container = (LinearLayout) findViewById(R.id.checkin_container);
		checkout_container = (LinearLayout) findViewById(R.id.checkout_container);
		
		checkin_day_label = (TextView) findViewById(R.id.checkin_day_label);
		checkin_day_number = (TextView) findViewById(R.id.checkin_day_number);
		checkin_month_name = (TextView) findViewById(R.id.checkin_month_name);
		
		checkout_day_label = (TextView) findViewById(R.id.checkout_day_label);
		checkout_day_number = (TextView) findViewById(R.id.checkout_day_number);
		checkout_month_name = (TextView) findViewById(R.id.checkout_month_name);

		person_minus = (Button) findViewById(R.id.personMinus);
		person_plus = (Button) findViewById(R.id.personPlus);
		person_count_display = (TextView) findViewById(R.id.personCountDisplay);
		
		person_minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				subPerson();
			}
		});
		
		person_plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addPerson();
			}
		});
		
		search_btn = (Button) findViewById(R.id.search_btn);
		
		search_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Calendar checkin = null;
				Calendar checkout = null;
				String search_city = null;
				
				// initCalendar sets both tags before any click can arrive, so these casts always
				// yield Calendar objects.
				checkin = ((Calendar) checkin_day_label.getTag());
				checkout = ((Calendar) checkout_day_label.getTag());
				
				// Dates are checked first, so a wrong date range is reported even when the city is
				// also empty.
				boolean validDate = isValidDate(checkin, checkout);
				if(validDate) {
					search_city = search_view.getText().toString();
					if(search_city != null && search_city.length() != 0) {
						Calendar checkin_date = (Calendar) checkin_day_label.getTag();
						Calendar checkout_date = (Calendar) checkout_day_label.getTag();
						
						String network = "myroomnetwork";
						// Calendar.MONTH counts from 0, so 1 is added and a single digit gets a
						// leading zero: MONTH 2 becomes "03"; the day is padded the same way.
						String chekin_month = String.valueOf(checkin_date.get(Calendar.MONTH) + 1);
						if(chekin_month.length() == 1)
							chekin_month = "0" + chekin_month;
						String chekout_month = String.valueOf(checkout_date.get(Calendar.MONTH) + 1);
						if(chekout_month.length() == 1)
							chekout_month = "0" + chekout_month;
						
						// Both strings take the form year-month-day with two-digit month and day;
						// for example, MONTH 0 and DATE 7 give "-01-07" after the year.
						String checkin_date_s = checkin_date.get(Calendar.YEAR) + "-" + chekin_month  + "-" + String.format(Locale.US, "%02d", checkin_date.get(Calendar.DATE));
						String checkout_date_s = checkout_date.get(Calendar.YEAR) + "-" + chekout_month  + "-" + String.format(Locale.US, "%02d", checkout_date.get(Calendar.DATE));
						// The guest count is passed on as the displayed text, not as a number.
						String pax = person_count_display.getText().toString();
						
						Intent hotel_list_activity_intent = new Intent(mContext, HotelListActivity.class);
						hotel_list_activity_intent.putExtra("city", search_city);
						hotel_list_activity_intent.putExtra("network", network);
						hotel_list_activity_intent.putExtra("checkin_date", checkin_date_s);
						hotel_list_activity_intent.putExtra("checkout_date", checkout_date_s);
						hotel_list_activity_intent.putExtra("pax", pax);
						startActivity(hotel_list_activity_intent);
					} else {
						showCityPickerError();
					}
				} else {
					showDatePickerError();
				}
			}
		});
		// Picking a check-in always resets checkout to two days later, so the pair stays valid
		// even if the new check-in falls after the old checkout.
		checkin_container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calendar.setOnSelectedDateListener(new DatePicker.OnSelectedDateListener() {
					@Override
					public void onSelectedDate(Calendar date) {
						updateCheckin(date);
						// Checkout defaults to two days after the chosen checkin
						Calendar check_out = (Calendar) date.clone();
						// The clone means this addition leaves the checkin Calendar, already
						// stored as a tag, unchanged.
						check_out.add(Calendar.DAY_OF_YEAR, 2);
						updateCheckout(check_out);
					}
				});
				// The picker opens on the currently tagged check-in date.
				calendar.setStartDate((Calendar) checkin_day_label.getTag());
				calendar.show();
			}
		});
		// Only checkout changes here, so a checkout on or before check-in can be picked; the
		// search button then rejects it through isValidDate.
		checkout_container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calendar.setOnSelectedDateListener(new DatePicker.OnSelectedDateListener() {
					@Override
					public void onSelectedDate(Calendar date) {
						updateCheckout(date);
					}
				});
				calendar.setStartDate((Calendar) checkout_day_label.getTag());
				calendar.show();
			}
		});
		
		// This must run after the views are bound, because the update methods write into them and
		// set the tags the search button relies on.
		initCalendar();
		applySettings();
	}
	
	/**
	 * Loads four typefaces by asset name from the shared FontManager and gives each label, button
	 * and the search field one of them.
	 */
	private void applySettings() {
		FontManager fontManager = FontManager.getInstance(mContext); 
		Typeface helveticaNeueItalic = fontManager.getFont("HelveticaNeue-Italic.otf");
		Typeface helveticaNeueLight = fontManager.getFont("HelveticaNeue-LightLight.otf");
		Typeface helveticaNeueRegular = fontManager.getFont("HelveticaNeue-LightRegular.otf");
		Typeface helveticaNeueMedium = fontManager.getFont("HelveticaNeue-LightMedium.otf");
		
		title.setTypeface(helveticaNeueLight);
		search_view.setTypeface(helveticaNeueLight);
		checkin_label.setTypeface(helveticaNeueLight);
		checkout_label.setTypeface(helveticaNeueLight);
		checkin_day_label.setTypeface(helveticaNeueRegular);
		checkout_day_label.setTypeface(helveticaNeueRegular);
		checkin_month_name.setTypeface(helveticaNeueRegular);
		checkout_month_name.setTypeface(helveticaNeueRegular);
		checkin_day_number.setTypeface(helveticaNeueMedium);
		checkout_day_number.setTypeface(helveticaNeueMedium);
		person_label.setTypeface(helveticaNeueLight);
		person_count_display.setTypeface(helveticaNeueLight);
		person_plus.setTypeface(helveticaNeueLight);
		person_minus.setTypeface(helveticaNeueLight);
		search_btn.setTypeface(helveticaNeueLight);
	}
	
	/**
	 * The display never drops below 1: going from 1 the new value 0 is not shown. Going from 2
	 * shows 1 and marks minus disabled. Only backgrounds change, so the buttons stay clickable.
	 */
	private void subPerson() {
		String count_s = person_count_display.getText().toString();
		int person_count = Integer.parseInt(count_s);
		person_count--;
		if(person_count > 0) {
			person_count_display.setText(String.valueOf(person_count));
			person_plus.setBackgroundResource(R.drawable.person_btn_normal);
		}	
		if(person_count < 2) {
			person_minus.setBackgroundResource(R.drawable.person_btn_disabled);
		}
	}
	
	/**
	 * The cap is 99: from 98 the display becomes 99, and the next press computes 100, is refused,
	 * and only then marks plus disabled.
	 */
	private void addPerson() {
		String count_s = person_count_display.getText().toString();
		int person_count = Integer.parseInt(count_s);
		if(person_count + 1 < 100) {
			person_count = person_count + 1;
			person_count_display.setText(String.valueOf(person_count));
			person_minus.setBackgroundResource(R.drawable.person_btn_normal);		
		} else {
			person_plus.setBackgroundResource(R.drawable.person_btn_disabled);
		}
	}
	
	/**
	 * Compares full instants, time of day included; checkout must be strictly later, so equal
	 * instants fail.
	 */
	private boolean isValidDate(Calendar checkinDate, Calendar checkoutDate) {	
		Date fromCal = checkinDate.getTime();
		Date toCal = checkoutDate.getTime();
		
		return toCal.after(fromCal);
	}
	
	/**
	 * Check-in starts at the current moment and checkout two calendar days later, so the initial
	 * pair passes isValidDate.
	 */
	private void initCalendar() {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
	
		updateCheckin(cal);
		
		// A separate instance is used because the checkin Calendar is kept by reference as a tag,
		// and adding days to it would move check-in too.
		Calendar cal2 = Calendar.getInstance(Locale.getDefault());
		cal2.add(Calendar.DAY_OF_YEAR, 2);
		updateCheckout(cal2);
	}
	
	private void showDatePickerError() {
		showErrorDialog(mContext.getString(R.string.book_room_check_date));
	}

	private void showCityPickerError() {
		showErrorDialog(mContext.getString(R.string.book_room_missing_city));
	}
	
	/**
	 * Shows the short weekday and the long month name in upper case plus the day of month, then
	 * stores the same Calendar object as the tag that later searches read.
	 */
	private void updateCheckin(Calendar cal) {
		String day_name = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
		checkin_day_label.setText(day_name.toUpperCase());
		String month_name = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
		checkin_month_name.setText(month_name.toUpperCase());
		int day_number = cal.get(Calendar.DATE);
		checkin_day_number.setText(String.valueOf(day_number));
		checkin_day_label.setTag(cal);
	}

	/**
	 * Same steps as updateCheckin, for the checkout views and tag.
	 */
	private void updateCheckout(Calendar cal) {
		String day_name = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
		checkout_day_label.setText(day_name.toUpperCase());
		String month_name = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
		checkout_month_name.setText(month_name.toUpperCase());
		int day_number = cal.get(Calendar.DATE);
		checkout_day_number.setText(String.valueOf(day_number));
		checkout_day_label.setTag(cal);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the code SearchRoomViewActivity sets with a title; backing out of that screen
		// gives RESULT_CANCELED and leaves the field as it was.
		if(resultCode == 100) {
			if(data != null) {
				Bundle result = data.getExtras();
				String title = result.getString("title");
				// Only a non-null title replaces the field's text.
				if(title != null) {
					search_view.setText(title);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
