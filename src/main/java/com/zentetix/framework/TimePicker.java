/*
 * A dialog for choosing a time of day with plus and minus buttons for hour and minute. A single
 * Calendar, starting as the current time or the one given to setStartDate, is kept as the tag of
 * both labels. Every button reads it back from hourLabel, changes it in place through doOperation
 * and redraws both labels with updateDisplay. OK hands that same Calendar to the
 * OnSelectedDateListener, if one is set, and dismisses the dialog, so a Calendar passed to
 * setStartDate is itself modified.
 */
package com.zentetix.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

public class TimePicker extends Dialog {
	private Button hourPlus;
	private Button hourMinus;
	private Button minutePlus;
	private Button minuteMinus;
	private Button ok;
	private TextView hourLabel;
	private TextView minuteLabel;
	private OnSelectedDateListener onSelectedDateListener;
	/**
	 * Start value; init fills it with the current time only while it is still null.
	 */
	private Calendar now = null;

	/**
	 * This constructor and the cancelable one leave the listener null, so set it with
	 * setOnSelectedDateListener for OK to report a result.
	 */
	public TimePicker(Context context, int theme) {
		super(context, theme);
		init();
	}

	public TimePicker(Context context, OnSelectedDateListener onSelectedDateListener) {
		super(context);
		this.onSelectedDateListener = onSelectedDateListener;
		init();
	}

	public TimePicker(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	/**
	 * Inflates the layout, binds the views and wires every button; setStartDate runs it again,
	 * which replaces the content view and the listeners.
	 */
	private void init() {
		this.setTitle("Seleziona la data");
		if (this.now == null) this.now = Calendar.getInstance();
		this.setContentView(R.layout.time_picker_layout);
		hourPlus = (Button) this.findViewById(R.id.hourPlus);
		hourMinus = (Button) this.findViewById(R.id.hourMinus);
		hourLabel = (TextView) this.findViewById(R.id.displayHour);
		minutePlus = (Button) this.findViewById(R.id.minutesPlus);
		minuteMinus = (Button) this.findViewById(R.id.minutesMinus);
		minuteLabel = (TextView) this.findViewById(R.id.displayMinutes);
		ok=(Button) this.findViewById(R.id.ok);

		updateDisplay(this.now);

		minuteMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Calendar is read from hourLabel's tag, which updateDisplay keeps identical
				// to minuteLabel's.
				Calendar updatedDate = doOperation((Calendar) hourLabel.getTag(), FIELD_TYPE.MINUTE,
						OPERATION_TYPE.SUBTRACT);
				updateDisplay(updatedDate);
			}
		});
		
		minutePlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar updatedDate = doOperation((Calendar) hourLabel.getTag(), FIELD_TYPE.MINUTE,
						OPERATION_TYPE.ADD);
				updateDisplay(updatedDate);
			}
		});
		
		hourPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar updatedDate = doOperation((Calendar) hourLabel.getTag(), FIELD_TYPE.HOUR,
						OPERATION_TYPE.ADD);
				updateDisplay(updatedDate);
			}
		});
		
		hourMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar updatedDate = doOperation((Calendar) hourLabel.getTag(), FIELD_TYPE.HOUR,
						OPERATION_TYPE.SUBTRACT);
				updateDisplay(updatedDate);
				
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onSelectedDateListener != null) onSelectedDateListener.onSelectedDate((Calendar) hourLabel.getTag());
				TimePicker.this.dismiss();
			}
		});
	}

	private void updateDisplay(Calendar updatedDate) {
		// Values are shown unpadded in 24-hour form, so 9:05 appears as "9" and "5".
		hourLabel.setText(String.valueOf(updatedDate.get(Calendar.HOUR_OF_DAY)));
		hourLabel.setTag(updatedDate);
		minuteLabel.setText(String.valueOf(updatedDate.get(Calendar.MINUTE)));
		minuteLabel.setTag(updatedDate);

	}

	/**
	 * Changes cal in place and returns it. HOUR_OF_DAY runs from 0 to 23, so adding at 23 rolls to
	 * 0 of the next day, and subtraction only happens above 1, so from 1 or 0 the hour stays put.
	 * Minute steps carry into the hour: 10:59 plus one gives 11:00, and 00:00 minus one gives
	 * 23:59 of the previous day.
	 */
	private Calendar doOperation(Calendar cal, FIELD_TYPE field_type, OPERATION_TYPE operation_type) {

		if (field_type == FIELD_TYPE.HOUR && operation_type == OPERATION_TYPE.ADD) {
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			if(hour<24)
			cal.add(Calendar.HOUR_OF_DAY, 1);
		}

		if (field_type == FIELD_TYPE.HOUR && operation_type == OPERATION_TYPE.SUBTRACT) {
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			
			if(hour>1)
			cal.add(Calendar.HOUR_OF_DAY, -1);
		}

		if (field_type == FIELD_TYPE.MINUTE && operation_type == OPERATION_TYPE.ADD) {
			cal.add(Calendar.MINUTE, 1);
		}

		if (field_type == FIELD_TYPE.MINUTE && operation_type == OPERATION_TYPE.SUBTRACT) {
			cal.add(Calendar.MINUTE, -1);
		}
		
		return cal;

	}

	public Calendar getStartDate() {
		return now;
	}

	/**
	 * Replaces the start Calendar and reruns init so the labels show the new time.
	 */
	public void setStartDate(Calendar now) {
		this.now = now;
		init();
	}

	public OnSelectedDateListener getOnSelectedDateListener() {
		return onSelectedDateListener;
	}

	public void setOnSelectedDateListener(OnSelectedDateListener onSelectedDateListener) {
		this.onSelectedDateListener = onSelectedDateListener;
	}

	public interface OnSelectedDateListener {
		public void onSelectedDate(Calendar selectedDate);
	}

	private enum FIELD_TYPE {
		MINUTE, HOUR
	};

	private enum OPERATION_TYPE {
		ADD, SUBTRACT
	}
}
