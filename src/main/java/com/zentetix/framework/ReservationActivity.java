/*
 * Builds its layout in code instead of XML: a vertical, centred box holding the done message and
 * an OK button goes into the inherited bodyContainer. The button calls onBackPressed, so both ways
 * out share one exit path.
 */
package com.zentetix.framework;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirmation shown after the room reservation was recorded; closing it (button or Back) returns
 * result 200, which ends the booking screens.
 */
public class ReservationActivity extends ZenteTixActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		LinearLayout box = new LinearLayout(this);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		TextView message = new TextView(this);
		message.setText(R.string.book_room_reservation_done);
		message.setGravity(Gravity.CENTER);
		message.setPadding(20, 20, 20, 20);
		box.addView(message);
		Button close = new Button(this);
		close.setText(R.string.ok);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		box.addView(close);
		bodyContainer.addView(box);
	}

	@Override
	public void onBackPressed() {
		// setResult has to come before finish for the caller to receive 200; a result set after
		// finish may not be delivered.
		setResult(200);
		finish();
	}
}
