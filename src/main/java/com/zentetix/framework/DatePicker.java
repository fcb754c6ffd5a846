/*
 * A dialog that lets the user step a date by day, month or year with plus and minus buttons and
 * returns it on OK. One Calendar instance is shared throughout: updateDisplay stores it as the tag
 * of the three labels, and each button reads it back from dayLabel's tag. doOperation changes it
 * in place, and OK hands it to the OnSelectedDateListener before dismissing.
 */
package com.zentetix.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

public class DatePicker extends Dialog {

    private Button dayPlus;
    private Button dayMinus;
    private TextView dayLabel;

    private Button monthPlus;
    private Button monthMinus;
    private TextView monthLabel;

    private Button yearPlus;
    private Button yearMinus;
    private TextView yearLabel;

    private Button ok;
    /**
     * Starting date. doOperation mutates the same object that updateDisplay tagged, so button
     * presses also change this Calendar and getStartDate reflects the user's steps.
     */
    private Calendar now = null;
    private OnSelectedDateListener onSelectedDateListener;

    private enum FIELD_TYPE {DAY, MONTH, YEAR}

    private enum OPERATION_TYPE {ADD, SUBTRACT}

    public DatePicker(Context context, OnSelectedDateListener onSelectedDateListener) {
        super(context);
        this.onSelectedDateListener = onSelectedDateListener;

        init();
    }

    public DatePicker(Context context, int theme) {
        super(context, theme);
        init();
    }

    public DatePicker(Context context, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        super(context, cancelable, onCancelListener);
        init();
    }

    /**
     * Runs from every constructor and again from setStartDate, each time reloading the layout,
     * looking up the views and attaching new listeners. A null now is replaced by the current date
     * and time.
     */
    private void init() {
        setTitle("Seleziona la data");
        if (now == null)
            now = Calendar.getInstance();
        setContentView(R.layout.calendar_view);

        dayPlus = (Button) findViewById(R.id.dayPlus);
        dayMinus = (Button) findViewById(R.id.dayMinus);
        dayLabel = (TextView) findViewById(R.id.displayDay);

        monthPlus = (Button) findViewById(R.id.monthPlus);
        monthMinus = (Button) findViewById(R.id.monthMinus);
        monthLabel = (TextView) findViewById(R.id.displayMonth);

        yearPlus = (Button) findViewById(R.id.yearPlus);
        yearMinus = (Button) findViewById(R.id.yearMinus);
        yearLabel = (TextView) findViewById(R.id.displayYear);

        ok = (Button) findViewById(R.id.ok);

        updateDisplay(now);

        yearMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Every button reads the Calendar from dayLabel's tag, which holds the current
                // value, so updateDisplay has to keep retagging that label.
                Calendar updatedDate = doOperation((Calendar) dayLabel.getTag(), FIELD_TYPE.YEAR, OPERATION_TYPE.SUBTRACT);
                updateDisplay(updatedDate);
            }
        });

        yearPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Calendar updatedDate = doOperation((Calendar) dayLabel.getTag(), FIELD_TYPE.YEAR, OPERATION_TYPE.ADD);
                updateDisplay(updatedDate);
            }
        });

        monthMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Calendar updatedDate = doOperation((Calendar) dayLabel.getTag(), FIELD_TYPE.MONTH, OPERATION_TYPE.SUBTRACT);
                updateDisplay(updatedDate);
            }
        });

        monthPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Calendar updatedDate = doOperation((Calendar) dayLabel.getTag(), FIELD_TYPE.MONTH, OPERATION_TYPE.ADD);
                updateDisplay(updatedDate);
            }
        });

        dayPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Calendar updatedDate = doOperation((Calendar) dayLabel.getTag(), FIELD_TYPE.DAY, OPERATION_TYPE.ADD);
                updateDisplay(updatedDate);
            }
        });

        dayMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar updatedDate = doOperation((Calendar) dayLabel.getTag(), FIELD_TYPE.DAY, OPERATION_TYPE.SUBTRACT);
                updateDisplay(updatedDate);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the first constructor and the setter supply a listener; without one, OK
                // just closes the dialog. The listener receives the live tagged Calendar, not a
                // copy.
                if (onSelectedDateListener != null)
                    onSelectedDateListener.onSelectedDate((Calendar) dayLabel.getTag());
                dismiss();
            }
        });
    }

    /**
     * MONTH is zero-based in Calendar, hence the +1: January shows as 1.
     */
    private void updateDisplay(Calendar updatedDate) {

        dayLabel.setText(String.valueOf(updatedDate.get(Calendar.DAY_OF_MONTH)));
        dayLabel.setTag(updatedDate);

        monthLabel.setText(String.valueOf(updatedDate.get(Calendar.MONTH) + 1));
        monthLabel.setTag(updatedDate);

        yearLabel.setText(String.valueOf(updatedDate.get(Calendar.YEAR)));
        yearLabel.setTag(updatedDate);
    }

    /**
     * Calendar.add carries into larger fields and clamps the day. Adding a day to 31 December
     * gives 1 January of the next year, and adding a month to 31 January gives the last day of
     * February.
     */
    private Calendar doOperation(Calendar cal, FIELD_TYPE field_type, OPERATION_TYPE operation_type) {

        if (field_type == FIELD_TYPE.DAY && operation_type == OPERATION_TYPE.ADD)
            cal.add(Calendar.DAY_OF_YEAR, 1);
        if (field_type == FIELD_TYPE.DAY && operation_type == OPERATION_TYPE.SUBTRACT)
            cal.add(Calendar.DAY_OF_YEAR, -1);
        if (field_type == FIELD_TYPE.MONTH && operation_type == OPERATION_TYPE.ADD)
            cal.add(Calendar.MONTH, 1);
        if (field_type == FIELD_TYPE.MONTH && operation_type == OPERATION_TYPE.SUBTRACT)
            cal.add(Calendar.MONTH, -1);
        if (field_type == FIELD_TYPE.YEAR && operation_type == OPERATION_TYPE.ADD)
            cal.add(Calendar.YEAR, 1);
        if (field_type == FIELD_TYPE.YEAR && operation_type == OPERATION_TYPE.SUBTRACT)
            cal.add(Calendar.YEAR, -1);

        return cal;
    }

    public Calendar getStartDate() {
        return this.now;
    }

    /**
     * Replaces the start Calendar and rebuilds the whole view through init, so the display
     * restarts from now_. A null argument falls back to the current date.
     */
    public void setStartDate(Calendar now_) {
        this.now = now_;
        init();
    }

    public OnSelectedDateListener getOnSelectedDateListener() {
        return onSelectedDateListener;
    }

    public void setOnSelectedDateListener(OnSelectedDateListener onSelectedDateListener) {
        this.onSelectedDateListener = onSelectedDateListener;
    }

    /**
     * Receives the chosen date when OK is pressed.
     */
    public static interface OnSelectedDateListener {
        void onSelectedDate(Calendar date);
    }

}
