package com.zentetix.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button at its right end, shown while the field holds text; a tap on it
 * empties the field.
 */
public class ClearableEditText extends EditText {

	private final Drawable clearButton;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearButton = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth() / 2, clearButton.getIntrinsicHeight() / 2);
		updateClearButton();
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) { updateClearButton(); }
		});
	}

	private void updateClearButton() {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], length() > 0 ? clearButton : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - clearButton.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** True when the field holds no text or only blanks. */
	public boolean checkEmpty() {
		return getText().toString().trim().length() == 0;
	}

	/** Shows the given string resource as the field's error and moves the focus here. */
	public void setError(int stringRes) {
		requestFocus();
		setError(getResources().getString(stringRes));
	}

	public void setSelectionToEnd() {
		setSelection(length());
	}
}
