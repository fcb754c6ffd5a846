/*
 * Supplies an ExpandableListView with course-booking rows, where each group is a label string and
 * each child is a map with "title" and "subtitle" texts. groupItem and childItem are parallel
 * lists: the entry of childItem at a group's position must be that group's list of
 * HashMap<String,String>, and counts and lookups index both lists by the same position. Row
 * appearance comes from IPConstants.app_settings keys, read each time a row is bound. This covers
 * the image or font icon style, icon drawables, divider color and group colors.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseBookingExpandableAdapter extends BaseExpandableListAdapter implements ITable {

    private Context mContext;
    /**
     * One entry per group, each an ArrayList of HashMap<String,String>; the constructor replaces
     * this initial empty list with its argument.
     */
    private ArrayList<Object> childItem = new ArrayList<Object>();
    private LayoutInflater minflater;
    /**
     * Points to the children of the group currently being bound and is reassigned on every
     * getChildView call.
     */
    private ArrayList<HashMap<String, String>> tempChild;
    private ArrayList<Object> groupItem;

    public CourseBookingExpandableAdapter(Context context, ArrayList<Object> grList,
            ArrayList<Object> childItem) {
        this.mContext = context;
        minflater = LayoutInflater.from(mContext);
        groupItem = grList;
        this.childItem = childItem;
    }

    public Object getChild(int groupPosition, int childPosititon) {
        return ((ArrayList<?>) childItem.get(groupPosition)).get(childPosititon);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // The cast is unchecked, so a child list of another element type fails only when a row's
        // map is read.
        tempChild = (ArrayList<HashMap<String, String>>) childItem.get(groupPosition);
        if (convertView == null) {
            convertView = minflater.inflate(R.layout.childrow, parent, false);
        }

        // il titolo del corso/training
        TextView title = ((TextView) convertView.findViewById(R.id.titleCell));
        title.setText(tempChild.get(childPosition).get("title"));

        // image or AwesomeTextView
        boolean hasBookingLabelImage = false;
        // Image icons are used only when "app_booking_has_image_icon" equals "yes" in any case;
        // otherwise AwesomeTextView font icons are used.
        if (IPConstants.app_settings.containsKey("app_booking_has_image_icon")
                && IPConstants.app_settings.get("app_booking_has_image_icon")
                        .equalsIgnoreCase("yes")) {
            hasBookingLabelImage = true;
        }

        ImageView hrIcon = (ImageView) convertView.findViewById(R.id.title_icon);
        AwesomeTextView hrTvIcon = (AwesomeTextView) convertView.findViewById(R.id.title_tvicon);
        // Each branch sets the visibility of both icon views, because convertView may be recycled
        // from a row drawn in the other style.
        if (hasBookingLabelImage) {
            hrIcon.setVisibility(View.VISIBLE);
            hrTvIcon.setVisibility(View.GONE);
            hrIcon.setImageDrawable(BitmapLoader.getImage(
                    IPConstants.app_settings.get("app_std_booking_internal_hour_ico"),
                    parent.getContext()));
        } else {
            hrIcon.setVisibility(View.GONE);
            hrTvIcon.setVisibility(View.VISIBLE);
            hrTvIcon.setIconByKey("icon_timetable");
            hrTvIcon.setIconColorByKey("app_booking_label_color");
            hrTvIcon.setIconSize(18);
        }

        // l'area/sala di training
        TextView subtitle = ((TextView) convertView.findViewById(R.id.subtitleCell));
        String subTitleString = tempChild.get(childPosition).get("subtitle");

        ImageView areaIcon = (ImageView) convertView.findViewById(R.id.subtitle_icon);
        AwesomeTextView areaTvIcon = (AwesomeTextView) convertView.findViewById(R.id.subtitle_tvicon);

        // An empty subtitle hides the text and both area icons, so a recycled row can't show the
        // previous row's subtitle.
        if (Utils.isEmpty(subTitleString)) {
            areaIcon.setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);
            areaTvIcon.setVisibility(View.GONE);
        } else {
            if(hasBookingLabelImage) {
            areaIcon.setVisibility(View.VISIBLE);
            areaTvIcon.setVisibility(View.GONE);
            areaIcon.setImageDrawable(BitmapLoader.getImage(
                    IPConstants.app_settings.get("app_std_booking_internal_sala_ico"),
                    parent.getContext()));
            } else {
                areaIcon.setVisibility(View.GONE);
                areaTvIcon.setVisibility(View.VISIBLE);
                areaTvIcon.setIconByKey("icon_home");
                areaTvIcon.setIconColorByKey("app_booking_label_color");
                areaTvIcon.setIconSize(15);
            }
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(Utils.capitalizeFirstLetters(subTitleString));
        }

        // the disclosure icon
        ImageView disclosureIcon = (ImageView) convertView.findViewById(R.id.disclosure_icon);
        disclosureIcon.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get
                ("app_arrow_svc_ico"),
                parent.getContext()));

        // separatore
        View divider = convertView.findViewById(R.id.dividerCell);
        // The last child of a group gets a transparent divider, so no line appears before the next
        // group header.
        if (isLastChild)
            divider.setBackgroundColor(Color.TRANSPARENT);
        else
            divider.setBackgroundColor(ColorParser.parseColor(IPConstants.app_settings
                    .get("app_std_booking_day_internal_button_text_color")));
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return ((ArrayList<?>) childItem.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return groupItem.get(groupPosition);
    }

    public int getGroupCount() {
        return groupItem.size();
    }

    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        // Ids equal positions, and hasStableIds reports true for them.
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

        // Background and text colors are applied only when a row is inflated, since a recycled
        // group view keeps them. Text and checked state are set every time, and the checked state
        // mirrors whether the group is expanded.
        if (convertView == null) {
            convertView = minflater.inflate(R.layout.grouprow, parent, false);
            convertView
                    .setBackgroundDrawable(new ColorDrawable(ColorParser
                            .parseColor(IPConstants.app_settings
                                    .get("app_std_booking_day_internal_button_bg_color"))));
            ((CheckedTextView) convertView)
                    .setTextColor(ColorParser.parseColor(IPConstants.app_settings
                            .get("app_std_booking_day_internal_button_text_color")));
        }

        ((CheckedTextView) convertView).setText(((String) groupItem.get(groupPosition)));
        ((CheckedTextView) convertView).setChecked(isExpanded);
        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean areAllItemsEnabled() {
        // Returning false tells the list that not every item is enabled; each child still reports
        // itself selectable through isChildSelectable.
        return false;
    }

    public boolean hasStableIds() {
        return true;
    }

}
