/*
 * Renders one row for each favourites section: a title taken from the app settings, an icon and
 * row styling. The row layout and its margins also come from the settings. newView inflates a row
 * and stores a ViewHolder in the view's tag. getView reuses or creates that row, then
 * setCustomView applies styling for the row's view type and calls bindView. bindView fills in the
 * title and the icon, and chooses between the disclosure state and the distance state. Appearance
 * is driven by the global IPConstants.app_settings map, which therefore must hold the required
 * keys before rows are built.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adapter used to list the favorites sections.
 *
 * @see CustomArrayAdapter
 */

public final class FavoritestSectionsListAdapter extends CustomArrayAdapter {
    /**
     * Created in init and used by bindView to load each row's icon bitmap.
     */
    private ImageManager im;
    /**
     * Filled in init only when hasLabelImage is set: the main icon first, then the alternate icon
     * if one is configured.
     */
    private ArrayList<BitmapDrawable> dateIcons = new ArrayList<BitmapDrawable>();
    private ArrayList<BitmapDrawable> categoryIcons = new ArrayList<BitmapDrawable>();


    public FavoritestSectionsListAdapter(final Context context, final int viewResourceId, final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> set) {

        // This form uses the parent's constructor without GPS state and an empty final argument;
        // init runs after super so the parent's fields are set.
        super(context, viewResourceId, set, "");
        init();
    }


    public FavoritestSectionsListAdapter(final Context context, final int viewResourceId, final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> set, final boolean wantGps, final boolean _haveNet, final GPSTracker g) {

        // This form adds the GPS preference, the network flag and the tracker that bindView reads
        // when it decides whether to show a distance.
        super(context, viewResourceId, set, wantGps, _haveNet, g, "");
        init();
    }


    /*(non-Javadoc)
     * @see com.zentetix.framework.classes.gui.objects.adapters.CustomArrayAdapter#init()
     */
    @Override
    public void init() {

        // init is called from both constructors, so mContext must already have been set by the
        // parent constructor.
        im = new ImageManager(this.mContext);

        if (hasLabelImage) {

            dateIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_calendar_svc_ico"), this.mContext));
            categoryIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_category_svc_ico"), this.mContext));
            // Alternate icons are appended only when their setting keys exist, so each list holds
            // one or two entries.
            if (IPConstants.app_settings.containsKey("app_calendar_svc_ico_alternate")) {

                dateIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_calendar_svc_ico_alternate"), this.mContext));
            }
            if (IPConstants.app_settings.containsKey("app_category_svc_ico_alternate")) {
                categoryIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_category_svc_ico_alternate"), this.mContext));

            }


        }


    }


    /*(non-Javadoc)
     * @see com.zentetix.framework.classes.gui.objects.adapters.CustomArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);
        View v = convertView;
        // A recycled view already carries its ViewHolder, so only a null convertView goes through
        // newView.
        if (v == null) {
            v = this.newView(parent);
        }
        int type_th_fav = this.getItemViewType(position);
        setCustomView(v, type_th_fav, currentItem);
        // Stored under the R.id.uniqueid key, separate from the untagged ViewHolder that
        // setCustomView and bindView read.
        v.setTag(R.id.uniqueid, currentItem.get("id"));

        return v;
    }


    /*(non-Javadoc)
     * @see com.zentetix.framework.classes.gui.objects.adapters.CustomArrayAdapter#setCustomView(android.view.View, int, java.util.Map)
     */
    @Override
    protected void setCustomView(final View v, final int type, final Map<String, String> currentItem) {

        final ViewHolder holder = (ViewHolder) v.getTag();


        // Test case for the units camp: Title text color
        if (this.title_colors.length > type)
            holder.title.setTextColor(this.title_colors[type]);

        // Test case for the units camp: Row background color
        int rowBgSize = this.rowBackgrounds.size();
        boolean isNullBg = false;
        if (rowBgSize > 0) {
            // The background image is chosen by view type whenever any backgrounds are loaded.
            BitmapDrawable bitmap = rowBackgrounds.get(type);
            if (bitmap != null)
                holder.rowBg.setImageDrawable(bitmap);
            else
                isNullBg = true;

        }

        // Fall back to the row color when there is no background image
        if (rowBgSize == 0 || isNullBg) {
            // Used when no background images are loaded or the one for this type is null; the
            // shared alpha is applied to the type's ColorDrawable.
            ColorDrawable color = colorDrawables[type];
            color.setAlpha(alpha);
            holder.rowContainer.setBackgroundDrawable(color);
        }

        // The disclosure icon is picked by view type only when disclosure icons are loaded.
        if (disclosureIcons.size() > 0) {
            holder.disclosureIcon.setImageDrawable(this.disclosureIcons.get(type));
        }

        // Binding runs after styling, so bindView finds the holder already in the view's tag.
        bindView(v, currentItem);

    }


    @Override
    public Object resolveLayoutItems(Object holder, View view) {
        //the layout is always new

        return null;
    }

    /*(non-Javadoc)
     * @see com.zentetix.framework.classes.gui.objects.adapters.CustomArrayAdapter#newView(android.view.ViewGroup)
     */
    @Override
    protected View newView(final ViewGroup parent) {

        View v = mInflater.inflate(this.mRowLayout, parent, false);

        final ViewHolder holder = new ViewHolder();

        holder.smallpic = (ImageView) v.findViewById(R.id.smallpic);
        holder.title = (TextView) v.findViewById(R.id.name);
        holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);
        holder.rowBg = (ImageView) v.findViewById(R.id.row_bg);
        holder.rowContainer = (FrameLayout) v.findViewById(R.id.row_layout);


        int left_margin = 0;
        int right_margin = 0;
        // The title font is changed only when a font setting exists; the title colour is always
        // parsed from "app_std_title_table_color".
        if (IPConstants.app_settings.containsKey("app_std_title_table_font_android")) {
            Typeface tvTitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_title_table_font_android"));
            holder.title.setTypeface(tvTitleTypeface);
        }
        holder.title.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));

        // A value of "NO" for full width gives wider insets: with a right margin setting of "10",
        // right_margin is 30 here and 15 in the else branch. A missing margin key leaves that
        // margin at 0.
        if (IPConstants.app_settings.containsKey("app_std_table_full_width")
                && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO")) {

            if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android"))
                right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 20;

            if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android"))
                left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 22;


        } else {
            if (IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android"))
                right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android")) + 5;

            if (IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android"))
                left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android")) + 5;

        }


        // Both image size settings must be present and integer, or Integer.parseInt throws; each
        // is scaled by density and rounded, so a width of "60" at density 1.5 gives 90 px.
        final RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity),
                Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity));


        // The picture is indented by the computed left margin and has 5 px on its other sides.
        pictureParams.setMargins(left_margin, 5, 5, 5);
        holder.smallpic.setLayoutParams(pictureParams);


        // The inflated layout params of the disclosure icon are changed in place, keeping its
        // existing rules, and only its margins are set.
        RelativeLayout.LayoutParams disclosureParams = (RelativeLayout.LayoutParams) holder.disclosureIcon.getLayoutParams();
        disclosureParams.setMargins(10, 0, right_margin, 0);

        holder.disclosureIcon.setLayoutParams(disclosureParams);


        // The holder becomes the view's default tag, which setCustomView and bindView cast back to
        // ViewHolder.
        v.setTag(holder);
        return v;
    }

    /**
     * Holds the child views looked up once in newView, so rebinding a recycled row needs no
     * findViewById calls.
     */
    private static class ViewHolder {
        TextView title;
        ImageView smallpic;
        ImageView disclosureIcon;
        ImageView rowBg;
        FrameLayout rowContainer;

    }


    /*(non-Javadoc)
     * @see com.zentetix.framework.classes.gui.objects.adapters.CustomArrayAdapter#bindView(android.view.View, java.util.Map)
     */
    @Override
    protected void bindView(final View v, final Map<String, String> currentItem) {

        final ViewHolder holder = (ViewHolder) v.getTag();


        ///////////////
        // Set Title //
        ///////////////
        String title_key = currentItem.get("title_key");
        // The item holds only a settings key; the visible title is looked up in app_settings, and
        // a missing entry shows an empty title.
        String title_str = IPConstants.app_settings.get(title_key);
        if (title_str == null) title_str = "";
        // The title is uppercased only when "app_std_title_table_uppercase" is "YES", compared
        // without case.
        if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("YES")) {
            holder.title.setText(title_str.toUpperCase());
        } else
            holder.title.setText(title_str);


        boolean hideDiscl = false;
        // A distance is shown only with network, GPS wanted, a tracker away from (0, 0) and a
        // non-empty distance other than "0", "0.0" or "0.00"; any other case takes the disclosure
        // branch.
        if (this.hasNet && this.wantGPS && this.gpsTracker != null && (this.gpsTracker.getLatitude() != 0 || this.gpsTracker.getLongitude() != 0) && !Utils.isEmpty(currentItem.get("distance")) && currentItem.containsKey("distance") && !currentItem.get("distance").equals("0") && !currentItem.get("distance").equals("0.0") && !currentItem.get("distance").equals("0.00")) {
            hideDiscl = false;
        } else
            hideDiscl = true;

        if (hideDiscl) {
            setPairVisibility(holder, "disclosure");

        }


        else {


            String distance_value = currentItem.get("distance");

            // Values containing a comma are skipped, because the BigDecimal constructor rejects a
            // comma, for example in "1,5".
            if (Utils.isNotEmpty(distance_value) && !distance_value.contains(",")) {
                try {

                    // The distance is rounded to two decimal places through NumberUtils.round.
                    BigDecimal roundedBigDecimal = NumberUtils.round(new BigDecimal(distance_value), 2, true);
                    String txt_distance = roundedBigDecimal.toString();

                    setPairVisibility(holder, "distance");


                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }


        }


        ///////////////
        //  Icon    //
        //////////////

        String icon_key = currentItem.get("icon_key");
        ImageUtils.getAppIcon(this.mContext);
        // The row's icon comes from the ImageManager, using the item's "icon_key".
        Bitmap cur_item_bitmap = im.getImageF(icon_key);
        holder.smallpic.setImageBitmap(cur_item_bitmap);

    }

    private void setPairVisibility(final ViewHolder holder, final String status) {

    }

}
