/*
 * A list adapter that draws booking-history rows, each backed by a string map. newView inflates
 * the row and builds a ViewHolder whose fonts, colors, sizes and margins come from
 * IPConstants.app_settings. setCustomView gives the row its background and disclosure icon for its
 * view type, then calls bindView, which fills in date, name, time range, location and status
 * colors from the item. getView ties these steps together, reusing convertView when one is given,
 * and then shows or hides the cancel icon from the edit flag. The row view also carries tags for
 * its holder, status, unique id and cancel icon.
 */
package com.zentetix.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BookingHistoryArrayAdapter extends CustomArrayAdapter
{
    /**
     * getView reads this on every row bind, so a change shows up only as rows are drawn again.
     */
    private boolean isEditBtnClicked;

    public BookingHistoryArrayAdapter(final Context context, final int rowLayout, final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet)
    {
        super(context, rowLayout, dataSet, "");
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        // mDataSet comes from CustomArrayAdapter; position indexes it directly.
        final ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);

        View view = convertView;
        // A recycled view already holds the ViewHolder tag that setCustomView and bindView read,
        // so only a fresh row goes through newView.
        if (view == null)
            view = newView(parent);

        final int type = getItemViewType(position);
        setCustomView(view, type, currentItem);

        ImageView ivCancel = (ImageView) view.findViewById(R.id.cancel_from_list);
        // The key chosen for the unique id tag depends on the login kind: the item's "uniqueid"
        // with an in4you login, otherwise "uniqid". bindView sets the same tag with the same
        // choice.
        boolean showTrueUserName = InforYouLoginHelper.hasInForYouLogin(mContext);
        if (showTrueUserName)
        {
            view.setTag(R.id.uniqueid, currentItem.get("uniqueid"));
        }
        else
        {
            view.setTag(R.id.uniqueid, currentItem.get("uniqid"));
        }

        // Visibility is set on every bind in both branches, because a recycled row keeps whatever
        // state it last had.
        if (isEditBtnClicked)
        {
            ivCancel.setVisibility(View.VISIBLE);
        }
        else
        {
            ivCancel.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected void setCustomView(View v, int type, Map<String, String> currentItem)
    {
        // Relies on newView having stored the holder as the view's tag.
        final ViewHolder holder = (ViewHolder) v.getTag();
        boolean isNullBg = false;

        final int rowBgSize = rowBackgrounds.size();
        // Background choice: a bitmap for this type when rowBackgrounds has entries and the one
        // for this type is not null. If there are no entries, or the entry is null,
        // colorDrawables[type] is used with the adapter's alpha.
        if (rowBgSize > 0)
        {
            final BitmapDrawable bitmap = rowBackgrounds.get(type);
            if (bitmap != null)
                holder.rowContainer.setBackgroundDrawable(bitmap);
            else
                isNullBg = true;
        }

        if (rowBgSize == 0 || isNullBg)
        {
            final ColorDrawable color = colorDrawables[type];
            color.setAlpha(alpha);
            holder.rowContainer.setBackgroundDrawable(color);
        }

        // The icon is replaced only when icons are configured; otherwise the one from the row
        // layout stays.
        if (disclosureIcons.size() > 0)
            holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));

        // Content is bound after styling, so bindView's text colors are applied after the
        // background is set.
        bindView(v, currentItem);
    }

    @Override
    protected View newView(final ViewGroup parent)
    {
        // Passing parent with attachToRoot false lets the row use the parent's layout params
        // without being added to it here; the ListView adds it itself.
        final View v = mInflater.inflate(mRowLayout, parent, false);

        final ViewHolder holder = new ViewHolder();
        holder.cancelBtn = (ImageView) v.findViewById(R.id.cancel_from_list);
        holder.dayOfMonth = (TextView) v.findViewById(R.id.tvDayOfMonth);
        holder.month = (TextView) v.findViewById(R.id.tvMonth);
        holder.bar0 = (LinearLayout) v.findViewById(R.id.bar0);
        holder.courseName = (TextView) v.findViewById(R.id.course_title);
        holder.hourRange = (TextView) v.findViewById(R.id.time_range);
        holder.locationName = (TextView) v.findViewById(R.id.location_name);
        holder.rowContainer = (LinearLayout) v.findViewById(R.id.booking_history_layout);
        holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);

        // set color of divider bar line(view)...
        if (IPConstants.app_settings.containsKey("app_std_booking_layout_line_color") && IPConstants.app_settings.get("app_std_booking_layout_line_color") != null)
        {
            // The divider color comes from the setting when it is present and non-null, otherwise
            // it is gray.
            final int bar_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_layout_line_color"));
            holder.bar0.setBackgroundColor(bar_color);
        }
        else
            holder.bar0.setBackgroundColor(Color.GRAY);

        // set color for item value in each booking item to gray...
        int gray_color = Color.GRAY;
        // bindView reads the same gray setting for the date text of rows the user cannot interact
        // with.
        if (IPConstants.app_settings.containsKey("app_std_booking_texts_color_gray") && IPConstants.app_settings.get("app_std_booking_texts_color_gray") != null)
        {
            gray_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_texts_color_gray"));
        }
        holder.hourRange.setTextColor(gray_color);
        holder.locationName.setTextColor(gray_color);

        // set normal , bold and italic fonts...
        // normal fonts...
        if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_normal"))
        {
            // Each font group is applied only when its key exists; a missing key leaves the
            // layout's typeface in place.
            Typeface font = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_booking_texts_font_normal"));
            holder.dayOfMonth.setTypeface(font);
            holder.month.setTypeface(font);
        }

        // bold fonts...
        if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_bold"))
        {
            Typeface tvTitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_booking_texts_font_bold"));

            holder.courseName.setTypeface(tvTitleTypeface);
            holder.hourRange.setTypeface(tvTitleTypeface);
        }

        // italic fonts...
        if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_italic"))
        {
            Typeface tvTitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_booking_texts_font_italic"));
            holder.locationName.setTypeface(tvTitleTypeface);
        }

        // titles..
        if (IPConstants.app_settings.containsKey("app_std_title_table_size"))
        {
            // The size string is parsed as a float, so a non-numeric value throws
            // NumberFormatException out of newView.
            holder.courseName.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
        }

        if (IPConstants.app_settings.containsKey("app_std_booked_user_name_text_color"))
        {
            holder.courseName.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_booked_user_name_text_color")));
        }

        int right_margin = 0;
        int left_margin = 0;
        // Margin offsets depend on the full-width setting: with "NO", the right margin gets +20
        // and the left gets +22; otherwise, including when the key is missing, both get +5.
        // Example: a setting of 10 gives right 30 and left 32 with "NO", or 15 and 15 otherwise. A
        // side whose key is missing stays at 0.
        if (IPConstants.app_settings.containsKey("app_std_table_full_width") && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO"))
        {
            if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android"))
            {
                right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 20;
            }

            if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android"))
            {
                left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 22;
            }
        }
        else
        {
            if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android"))
            {
                right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 5;
            }

            if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android"))
            {
                left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 5;
            }
        }

        final RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity),
                Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity));

        paramsImage.setMargins(left_margin, 5, 5, 5);

        // These margins are raw pixels, not scaled by density: left 10, right right_margin, for
        // example 30 in the "NO" case above.
        RelativeLayout.LayoutParams disclosureParams = (RelativeLayout.LayoutParams) holder.disclosureIcon.getLayoutParams();
        disclosureParams.setMargins(10, 0, right_margin, 0);
        holder.disclosureIcon.setLayoutParams(disclosureParams);

        // Stored last, so setCustomView and bindView find a fully prepared holder.
        v.setTag(holder);
        return v;
    }

    @SuppressLint("ViewTag")
    @Override
    protected void bindView(final View view, final Map<String, String> currentItem)
    {
        final ViewHolder holder = (ViewHolder) view.getTag();

        // Setting day of month and Month string name by using @parameter= date , year-month-date = 2015-4-11
        final String dateString = currentItem.get("date"); // ex: 2015-04-11

        try
        {
            // With "2015-04-11" the parts are "2015", "04" and "11". The day text is "11" exactly
            // as given, leading zero included. The month index is 4 - 1 = 3, which getDisplayName
            // renders as the default locale's short name for April.
            final String[] split = dateString.split("\\-");
            // day of month
            holder.dayOfMonth.setText(split[2]);
            // get month as short display name
            final Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.set(Calendar.DATE, Integer.parseInt(split[2]));
            cal.set(Calendar.MONTH, Integer.parseInt(split[1]) - 1);
            cal.set(Calendar.YEAR, Integer.parseInt(split[0]));
            final String month_n = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());

            holder.month.setText(month_n);
        }
        catch (NumberFormatException e)
        {
            // Only NumberFormatException is caught. A non-numeric part is logged and the month
            // text keeps its earlier value.
            e.printStackTrace();
        }

        // The row title view shows the booked user's "name". It is fully upper-cased when the
        // setting is "YES", and otherwise has its first letters capitalized by Utils.
        final String userfullname = currentItem.get("name");
        // booked user full name...
        if (IPConstants.app_settings.containsKey("app_std_booked_user_name_uppercase") && IPConstants.app_settings.get("app_std_booked_user_name_uppercase").equalsIgnoreCase("YES"))
        {
            holder.courseName.setText(userfullname.toUpperCase());
        }
        else
            holder.courseName.setText(Utils.capitalizeFirstLetters(userfullname));

        // Hour/time start and stop ....
        final String hour_start = currentItem.get("hour");
        final String hour_stop = currentItem.get("hour_stop");
        // For example, "10:00" and "11:00" become "10:00 - 11:00".
        holder.hourRange.setText(hour_start.concat(" - ").concat(hour_stop));

        // text : location and/or area
        final String location = currentItem.get("location");
        final String room = currentItem.get("area");
        String fullLocationName = "";
        // Reset to visible on each bind because a recycled row may have been hidden.
        holder.locationName.setVisibility(View.VISIBLE);
        // If both values are present the text is "Location - Area". If only one is present, that
        // one is shown alone. If neither is present, the view is hidden and its text set to empty.
        if (Utils.isNotEmpty(location) && Utils.isNotEmpty(room))
        {
            fullLocationName = Utils.capitalizeFirstLetters(location).concat(" - ").concat(Utils.capitalizeFirstLetters(room));
        }
        else
            if (Utils.isNotEmpty(location))
            {
                fullLocationName = Utils.capitalizeFirstLetters(location);
            }
            else
                if (Utils.isNotEmpty(room))
                {
                    fullLocationName = Utils.capitalizeFirstLetters(room);
                }
                else
                    holder.locationName.setVisibility(View.GONE);

        holder.locationName.setText(fullLocationName);

        // set page booking status... to coloring .......
        final String user_status = currentItem.get("status"); // available, enqueued, booked..
        // The raw status string is kept on the view under R.id.task_name.
        view.setTag(R.id.task_name, user_status);
        final String canUserInteract = currentItem.get("user_can_interact");

        // Date colors follow the status only when "user_can_interact" is "1": "booked" uses the
        // available color (default green) and "enqueued" uses the queue color (default yellow).
        // Any other status leaves the date colors as they were. When the value is anything other
        // than "1", the gray color is used.
        if (Utils.isNotEmpty(canUserInteract) && canUserInteract.equalsIgnoreCase("1"))
        {
            if (user_status.equalsIgnoreCase("booked"))
            {
                int available_color = Color.GREEN;
                if (IPConstants.app_settings.containsKey("app_std_booking_available_item_color") && IPConstants.app_settings.get("app_std_booking_available_item_color") != null)
                {
                    available_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_available_item_color"));
                }
                holder.dayOfMonth.setTextColor(available_color);
                holder.month.setTextColor(available_color);
            }

            if (user_status.equalsIgnoreCase("enqueued"))
            {
                int queue_color = Color.YELLOW;
                if (IPConstants.app_settings.containsKey("app_std_booking_queue_item_color") && IPConstants.app_settings.get("app_std_booking_queue_item_color") != null)
                {
                    queue_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_queue_item_color"));
                }
                holder.dayOfMonth.setTextColor(queue_color);
                holder.month.setTextColor(queue_color);
            }
        }
        else
        {
            int gray_color = Color.GRAY;
            if (IPConstants.app_settings.containsKey("app_std_booking_texts_color_gray") && IPConstants.app_settings.get("app_std_booking_texts_color_gray") != null)
            {
                gray_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_texts_color_gray"));
            }
            holder.dayOfMonth.setTextColor(gray_color);
            holder.month.setTextColor(gray_color);
        }

        boolean showTrueUserName = InforYouLoginHelper.hasInForYouLogin(mContext);
        if (showTrueUserName)
        {
            view.setTag(R.id.uniqueid, currentItem.get("uniqueid"));
        }
        else
        {
            view.setTag(R.id.uniqueid, currentItem.get("uniqid"));
        }

        // The cancel icon is reachable from the row view through the R.id.id tag.
        view.setTag(R.id.id, holder.cancelBtn);
    }

    public boolean isEditBtnClicked()
    {
        return isEditBtnClicked;
    }

    /**
     * Only stores the flag; getView applies it the next time each row is bound.
     */
    public void setEditBtnClicked(boolean isEditBtnClicked)
    {
        this.isEditBtnClicked = isEditBtnClicked;
    }

    /**
     * Caches child views so findViewById runs once per inflated row instead of on every bind.
     */
    static private class ViewHolder
    {
        ImageView cancelBtn;
        TextView dayOfMonth;
        TextView month;
        LinearLayout bar0;
        TextView courseName;
        TextView hourRange;
        TextView locationName;
        LinearLayout rowContainer;
        ImageView disclosureIcon;
    }

    @Override
    public Object resolveLayoutItems(Object holder, View entryView)
    {
        return null;
    }

    @Override
    public void init()
    {
    }
}
