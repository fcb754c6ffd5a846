package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown in place of a screen's content when there is nothing to show: an icon and a message per
 * error type ("nodata", "nonet", "noevents", "nofavorite") and a retry button (R.id.tvButtonRetry),
 * either the one declared inside it in a layout or one of its own.
 */
public class ErrorView extends LinearLayout {

	private TextView icon;
	private TextView message;

	public ErrorView(Context context) {
		super(context);
		init();
		addRetryButton();
	}

	public ErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int pad = Math.round(16 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		icon = new TextView(getContext());
		icon.setGravity(Gravity.CENTER);
		icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
		icon.setTextColor(Color.GRAY);
		Typeface font = FontManager.getInstance(getContext()).getFont("webFont.ttf");
		if (font != null) icon.setTypeface(font);
		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		message = new TextView(getContext());
		message.setGravity(Gravity.CENTER);
		message.setTextColor(Color.DKGRAY);
		addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setSymbolicImage("nonet");
	}

	private void addRetryButton() {
		Button retry = new Button(getContext());
		retry.setId(R.id.tvButtonRetry);
		retry.setText("Retry");
		addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (findViewById(R.id.tvButtonRetry) == null) {
			addRetryButton();
		}
	}

	/** Icon and message of the given error type; any other type keeps the current ones. */
	public void setSymbolicImage(String type) {
		String glyph, text;
		if ("nodata".equalsIgnoreCase(type)) {
			glyph = "f05a";
			text = "No data available.";
		} else if ("nonet".equalsIgnoreCase(type)) {
			glyph = "f071";
			text = getContext().getString(R.string.std_error_connection_message);
		} else if ("noevents".equalsIgnoreCase(type)) {
			glyph = "f073";
			text = "No events.";
		} else if ("nofavorite".equalsIgnoreCase(type)) {
			glyph = "f006";
			text = "No favorites yet.";
		} else {
			return;
		}
		icon.setText(Html.fromHtml(Utils.getIconCharacter(glyph)));
		message.setText(text);
		message.setVisibility(View.VISIBLE);
	}
}
