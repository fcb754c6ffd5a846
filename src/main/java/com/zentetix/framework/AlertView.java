/*
 * Alert banner that inflates R.layout.alert_view into itself, starts hidden, and styles its icon,
 * message and background from the style map stored under alert_message_layout_style. Both
 * constructors run init, which looks up the views the setters use. The banner becomes visible only
 * when setAlertMessage receives a non-empty message, which it renders from HTML in a single-line
 * selected text view.
 */
package com.zentetix.framework;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * View to show an alert message
 */
public class AlertView extends RelativeLayout implements IStyleKey,IWidget {

    private AwesomeTextView tvAlertIcon;

    private MarqueeTextView tvAlertMsg;

    private CustomButton btn;

    private String STYLE_KEY = "alert_message_layout_style";

    private HashMap<String, String> styleMap = new HashMap<String, String>();

    private final Context mContext;

    public AlertView(final Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public AlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    /**
     * Set the message to display
     */
    public void setAlertMessage(final String message) {
        // An empty message leaves the text and visibility untouched, and the message styles are
        // reapplied on every call.
        try {

            if (Utils.isNotEmpty(message)) {
                tvAlertMsg.setText(Html.fromHtml(message));
                setMessageStyles();
                this.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the message text color
     */
    public void setMessageColor(final int resource) {
        // Passes a color value to TextView.setTextColor, not a resource id.
        tvAlertMsg.setTextColor(resource);
    }

    public void setMessageSize(final float newSize) {
        tvAlertMsg.setTextSize(newSize);
    }

    public void setIconColor(final int resourceColor) {
        tvAlertIcon.setIconColor(resourceColor);
    }

    public void setIconSize(final int newSize) {
        tvAlertIcon.setIconSize(newSize);
    }

    /**
     * Set the background color to show
     */
    private void setLayoutBg() {
        try {
            if (styleMap != null) {
                if (styleMap.size() > 0) {
                    // Without a bg_color entry the layout keeps its own background; a
                    // NumberFormatException from parsing is caught.
                    if (styleMap.containsKey("bg_color")) {
                        setBackgroundColor(ColorParser
                                .parseColor(styleMap.get("bg_color")));
                    }
                }
            }
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void init() {
          /* Init xml layout */
        try{
            LayoutInflater.from(mContext).inflate(R.layout.alert_view,
                    this, true);

            // Hidden until a message arrives.
            this.setVisibility(View.GONE);
            findViews();
            // The style map must be loaded before the icon and background are styled, since both
            // read it.
            styleMap = StyleJSONParser.getStyleMap(STYLE_KEY);
            setIconStyles();
            setLayoutBg();
        } catch (final Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Set Alert message styles
     */
    private void setMessageStyles() {
        try{
            tvAlertMsg.setSingleLine(true);
            // Android scrolls marquee text only on a single-line view in the selected state, so
            // both calls are needed.
            tvAlertMsg.setSelected(true);

            if (styleMap != null) {
                if (styleMap.size() > 0) {
                    // Color and size apply only when both keys exist. text_size goes through
                    // Integer.valueOf, so a value such as 14.5 throws NumberFormatException, which
                    // is caught after the color has already been set.
                    if (styleMap.containsKey("text_color")
                            && styleMap.containsKey("text_size")) {
                        tvAlertMsg.setTextColor(ColorParser
                                .parseColor(styleMap.get("text_color")));
                        tvAlertMsg.setTextSize(Integer.valueOf(styleMap.get("text_size")));
                    }
                }
            }

        } catch (final NumberFormatException e){
            e.printStackTrace();
        }

    }

    /**
     * Set icon styles
     */
    private void setIconStyles() {
        try{
            if (styleMap != null) {
                if (styleMap.size() > 0) {
                    // Same both-or-neither rule for icon_color and icon_size. The icon is then set
                    // from whatever the map holds for icon_code, which is null if that key is
                    // absent.
                    if (styleMap.containsKey("icon_color")
                            && styleMap.containsKey("icon_size")) {
                        tvAlertIcon.setTextColor(ColorParser
                                .parseColor(styleMap.get("icon_color")));
                        tvAlertIcon.setTextSize(Integer.valueOf(styleMap
                                .get("icon_size")));
                        tvAlertIcon.setIcon(styleMap.get("icon_code"));
                    }
                }
            }

        } catch (final NumberFormatException e){
            e.printStackTrace();
        }

    }

    /**
     * The button is shown only when a style key is given, and its text comes from the string
     * resource id.
     */
    public void setButton(final String styleKey, final int resourceID) {
        if (btn != null) {
            if (!TextUtils.isEmpty(styleKey)) {
                btn.setVisibility(VISIBLE);
                btn.setBackgroundStateColors(styleKey, true, false);
                btn.setText(mContext.getString(resourceID));
            }
        }
    }

    public void hideIcon() {
        if (tvAlertIcon != null) {
            tvAlertIcon.setVisibility(GONE);
        }
    }

    private void findViews() {
        try{
            tvAlertIcon = (AwesomeTextView) findViewById(R.id.tvAlertIcon);
            tvAlertMsg = (MarqueeTextView) findViewById(R.id.tvAlertMsg);
            btn = (CustomButton) findViewById(R.id.btn);
        } catch (final Exception e){
            e.printStackTrace();
        }

    }
}
