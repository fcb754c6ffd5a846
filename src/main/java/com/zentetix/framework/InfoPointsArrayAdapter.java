/*
 * Adapts a list of string maps into list rows with an optional font icon, title, subtitle, value
 * text and disclosure arrow. getView reuses a recycled row or asks newView to inflate one. newView
 * reads typography, row height and margins once from the global app settings map and caches the
 * row's views in a ViewHolder stored as the row's tag. setCustomView then paints per-type colors
 * and background, and bindView fills in the item's text and visibility; the color arrays,
 * backgrounds, inflater and data set it uses are inherited from CustomArrayAdapter.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public final class InfoPointsArrayAdapter extends CustomArrayAdapter {

    /**
     * Nesting level fixed at construction; newView uses it to pick row height and title placement,
     * so every row from one adapter gets the same choice.
     */
    private int mLevel;

    public InfoPointsArrayAdapter(Context context, int textViewResourceId,
                                  CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, int level) {

        super(context, textViewResourceId, dataSet, StringUtils.EMPTY);
        mLevel = level;
    }

    @Override
    public void init() {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Row data is fetched before any view work, so position must be within mDataSet.
        ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);
        View view = convertView;
        // A null convertView means nothing can be recycled; otherwise the old view keeps the
        // ViewHolder and layout settings newView gave it, and only colors and content are
        // reapplied below.
        if (view == null) {
            view = newView(parent);
        }

        // The view type indexes title_colors, subtitle_colors, colorDrawables and the per-type
        // backgrounds and icons, so it must fall inside all of them.
        int type = getItemViewType(position);

        setCustomView(view, type, currentItem);

        return view;
    }

    @Override
    public void setCustomView(View v, int type, Map<String, String> currentItem) {

        // The tag must be the ViewHolder set in newView; a view built elsewhere fails this cast.
        ViewHolder holder = (ViewHolder) v.getTag();

        holder.title.setTextColor(title_colors[type]);
        holder.subtitle.setTextColor(subtitle_colors[type]);

        // A per-type bitmap wins when present; otherwise, or when no bitmaps are loaded at all,
        // the row container gets the type's solid color.
        if (rowBackgrounds.size() > 0) {
            BitmapDrawable bitmap = rowBackgrounds.get(type);
            if (bitmap != null) {
                holder.rowBg.setImageDrawable(bitmap);
            } else {
                ColorDrawable color = colorDrawables[type];
                // The drawable is taken straight from the array, so setting alpha here alters the
                // same object used by every row of this type.
                color.setAlpha(alpha);
                holder.rowContainer.setBackgroundDrawable(color);
            }
        } else {
            ColorDrawable color = colorDrawables[type];
            color.setAlpha(alpha);
            holder.rowContainer.setBackgroundDrawable(color);
        }
        // With no icons loaded the disclosure view keeps its current image.
        if (disclosureIcons.size() > 0)
            holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));

        bindView(v, currentItem);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View newView(ViewGroup parent) {

        // Attach is false so the list itself, not the inflater, adds the row to the parent.
        View v = mInflater.inflate(mRowLayout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvIcon = (AwesomeTextView) v.findViewById(R.id.tvicon);
        holder.value = (TextView) v.findViewById(R.id.tvValue);
        holder.title = (TextView) v.findViewById(R.id.name);
        holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
        holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);
        holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);
        holder.rowHolder = (RelativeLayout) v.findViewById(R.id.row_holder);
        holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
        /**
         * Title
         */
        if (IPConstants.app_settings.containsKey("app_std_title_table_font_android")) {
            Typeface tvTitleTypeface = FontManager.getInstance(mContext).getFont(
                    IPConstants.app_settings
                            .get("app_std_title_table_font_android"));
            holder.title.setTypeface(tvTitleTypeface);
        }

        if (IPConstants.app_settings.containsKey("app_std_title_table_size")) {
            // Float.valueOf throws NumberFormatException if the setting is not numeric; a value of
            // "14" gives a 14sp title.
            holder.title.setTextSize((Float.valueOf(IPConstants.app_settings
                    .get("app_std_title_table_size"))).floatValue());
        }

        holder.title.setTextColor(ColorParser.parseColor(IPConstants.app_settings
                .get("app_std_title_table_color")));

	        /*SUBTITLE*/
        if (IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")) {
            String fontName = IPConstants.app_settings.get("app_std_subtitle_table_font_android");
            Typeface tvSubtitleTypeface = FontManager.getInstance(mContext).getFont(fontName);
            holder.subtitle.setTypeface(tvSubtitleTypeface);
        }

        if (IPConstants.app_settings.containsKey("app_std_subtitle_table_size")) {
            holder.subtitle.setTextSize((Float.valueOf(IPConstants.app_settings
                    .get("app_std_subtitle_table_size"))).floatValue());
        }

        holder.subtitle.setTextColor(ColorParser.parseColor(IPConstants.app_settings
                .get("app_std_subtitle_table_color")));

        //Price Value
        if (IPConstants.app_settings.containsKey("app_std_price_value_table_font_android")) {
            String fontName = IPConstants.app_settings.get("app_std_price_value_table_font_android");
            Typeface tvSubtitleTypeface = FontManager.getInstance(mContext).getFont(fontName);
            holder.value.setTypeface(tvSubtitleTypeface);
        }

        if (IPConstants.app_settings.containsKey("app_std_price_value_table_size")) {
            holder.value.setTextSize((Float.valueOf(IPConstants.app_settings
                    .get("app_std_price_value_table_size"))).floatValue());
        }

        holder.value.setTextColor(ColorParser.parseColor(IPConstants.app_settings
                .get("app_std_price_value_table_color")));


        int left_margin = 0;
        int right_margin = 0;

        // Row height and margins
        android.widget.RelativeLayout.LayoutParams titleParems = (android.widget.RelativeLayout.LayoutParams) holder.title.getLayoutParams();
        android.widget.FrameLayout.LayoutParams rowParams = (android.widget.FrameLayout.LayoutParams) holder.rowHolder.getLayoutParams();

        // Level 0 rows are 75 pixels tall with the title centered vertically and 5 pixels on
        // either side; other levels are 90 pixels tall and keep the layout's own title rules.
        if (mLevel == 0) {
            titleParems.addRule(RelativeLayout.CENTER_VERTICAL);
            titleParems.setMargins(5, 0, 5, 0);
            holder.title.setLayoutParams(titleParems);
            // LayoutParams height is in raw pixels, not density-independent units.
            rowParams.height = 75;
            holder.rowHolder.setLayoutParams(rowParams);

        } else {
            rowParams.height = 90;
            holder.rowHolder.setLayoutParams(rowParams);
        }

        // When table_full_width equals "NO" in any case, the margin settings get +22 left and +20
        // right; otherwise both get +5. Example: a left setting of "10" gives an icon margin of 32
        // in the first case and 15 in the second, and a missing key leaves that side at 0.
        if (IPConstants.app_settings.containsKey(ListHeaderComponents.APP_STD + "table_full_width")
                && IPConstants.app_settings.get(ListHeaderComponents.APP_STD + "table_full_width").equalsIgnoreCase("NO")) {
            if (IPConstants.app_settings.containsKey(ListHeaderComponents.APP_STD + "table_row_right_margin_android")) {
                // Integer.valueOf throws NumberFormatException on a non-integer setting, so row
                // creation fails.
                right_margin = Integer.valueOf(IPConstants.app_settings.get(ListHeaderComponents.APP_STD + "table_row_right_margin_android")) + 20;
            }

            if (IPConstants.app_settings.containsKey(ListHeaderComponents.APP_STD + "table_row_left_margin_android")) {
                left_margin = Integer.valueOf(IPConstants.app_settings.get(ListHeaderComponents.APP_STD + "table_row_left_margin_android")) + 22;
            }
        } else {
            if (IPConstants.app_settings.containsKey(ListHeaderComponents.APP_STD + "table_row_right_margin_android")) {
                right_margin = Integer.valueOf(IPConstants.app_settings.get(ListHeaderComponents.APP_STD + "table_row_right_margin_android")) + 5;
            }

            if (IPConstants.app_settings.containsKey(ListHeaderComponents.APP_STD + "table_row_left_margin_android")) {
                left_margin = Integer.valueOf(IPConstants.app_settings.get(ListHeaderComponents.APP_STD + "table_row_left_margin_android")) + 5;
            }
        }

        android.widget.RelativeLayout.LayoutParams leftParams = (android.widget.RelativeLayout.LayoutParams) holder.tvIcon.getLayoutParams();
        // The left margin offsets the icon and the right margin the disclosure arrow; the inner
        // gaps stay fixed at 5 and 10.
        leftParams.setMargins(left_margin, 0, 5, 0);
        holder.tvIcon.setLayoutParams(leftParams);

        android.widget.RelativeLayout.LayoutParams disclosureParams = (android.widget.RelativeLayout.LayoutParams) holder.disclosureIcon.getLayoutParams();
        disclosureParams.setMargins(10, 0, right_margin, 0);
        holder.disclosureIcon.setLayoutParams(disclosureParams);


        // The holder is stored as the plain tag; bindView later stores section and title under
        // keyed tags, which do not replace it.
        v.setTag(holder);
        return v;
    }

    @Override
    public Object resolveLayoutItems(Object holder, View view) {

        return null;
    }

    /**
     * Caches one row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {

        FrameLayout rowContainer;
        RelativeLayout rowHolder;
        ImageView rowBg;
        AwesomeTextView tvIcon;
        TextView title;
        TextView value;
        TextView subtitle;
        ImageView disclosureIcon;
    }

    @Override
    public void bindView(View view, Map<String, String> currentItem) {

        // Same tag contract as setCustomView: the view must come from newView.
        ViewHolder holder = (ViewHolder) view.getTag();
        String icon = currentItem.get("icon");
        String color = currentItem.get("color");

        // The icon shows only for a non-empty icon name, tinted with the item's color or a fixed
        // fallback color, at size 25.
        if (Utils.isNotEmpty(icon)) {
            holder.tvIcon.setIcon(icon);
            if (Utils.isNotEmpty(color)) {
                holder.tvIcon.setIconColor(color);
            } else {
                holder.tvIcon.setIconColor(ColorParser.parseColor("a2000000"));
            }
            holder.tvIcon.setIconSize(25);
            holder.tvIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tvIcon.setVisibility(View.GONE);
        }

        // Uppercasing applies only when the setting equals "YES" ignoring case; any other value or
        // a missing key shows the title as given.
        if (IPConstants.app_settings
                .containsKey("app_std_title_table_uppercase")
                && IPConstants.app_settings.get(
                "app_std_title_table_uppercase").equalsIgnoreCase("YES")) {

            holder.title.setText(currentItem.get("title").toUpperCase());
        } else {
            holder.title.setText(currentItem.get("title"));

        }

        // Any exception while capitalizing hides the subtitle instead of failing the row.
        try {
            String subtitleString = currentItem.get("subtitle");
            if (StringUtils.isNotEmpty(subtitleString)) {
                holder.subtitle.setText(Utils.capitalizeFirstLetters(subtitleString));
                holder.subtitle.setVisibility(View.VISIBLE);
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.subtitle.setVisibility(View.GONE);
        }

        String value = currentItem.get("value");
        // Null or empty values are hidden with GONE, so their space collapses.
        if (StringUtils.isNotEmpty(value)) {
            holder.value.setText(value);
            holder.value.setVisibility(View.VISIBLE);
        } else {
            holder.value.setVisibility(View.GONE);
        }
        String section = currentItem.get("section");
        // Only rows with a non-empty section get the arrow; the section and title go into keyed
        // tags on the row so code holding the view can read them later.
        if (StringUtils.isNotEmpty(section)) {
            view.setTag(R.id.id, currentItem.get("section"));
            view.setTag(R.id.title, currentItem.get("title"));
            holder.disclosureIcon.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without a
            // section line up.
            holder.disclosureIcon.setVisibility(View.INVISIBLE);
        }

    }

}
