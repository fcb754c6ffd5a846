/*
 * Supplies the cells of the dashboard grids: each cell shows a title looked up in the app settings
 * under the item's "title_key", an icon loaded from the setting under "icon_key" with an optional
 * tint, and it stores the item's "id" as a view tag that the dashboard's click listeners read to
 * open a controller. Whether the title is shown, and its font, size and color, come from the app
 * settings on each call.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class DashBoardGridViewAdapter extends BaseAdapter{

    private final List<ConcurrentHashMap<String,String>> mDataSet;
    private final int mRowLayout;
    private final Context mContext;
    private LayoutInflater inflater;




    /**
     * Keeps the given list itself, not a copy.
     */
    public DashBoardGridViewAdapter(Context context, int res,List<ConcurrentHashMap<String,String>> dataSet)
    {
        mDataSet = dataSet;
        mContext = context;
        mRowLayout = res;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Built anew on every getView call and never attached to the view, so each call repeats the
     * three lookups.
     */
    static private class ViewHolder
    {
        ImageView icon;
        TextView tvViewName;
        LinearLayout rowContainer;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, which is why the title visibility is set explicitly in both
        // branches below.
        if(convertView == null)
            convertView = inflater.inflate(mRowLayout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView)convertView.findViewById(R.id.ivToolIcon);
        holder.tvViewName = (TextView)convertView.findViewById(R.id.tvToolTitle);
        holder.rowContainer = (LinearLayout)convertView.findViewById(R.id.llToolRow);

        ConcurrentHashMap<String,String> currentItem = mDataSet.get(position);
        holder.rowContainer.setBackgroundColor(Color.TRANSPARENT);

        // The title is hidden only when the setting equals "YES", ignoring case.
        if(IPConstants.app_settings.containsKey("app_std_dashboard_hide_title") &&
        		IPConstants.app_settings.get("app_std_dashboard_hide_title").equalsIgnoreCase("YES")) {
            holder.tvViewName.setVisibility(View.GONE);
        } else {
            holder.tvViewName.setVisibility(View.VISIBLE);
            // A font size such as "big" throws NumberFormatException, which is printed; the color
            // step after it is skipped, but the title text is still set.
            try {

                if(IPConstants.app_settings
                        .containsKey("app_std_dashboard_title_table_font_android")) {

                    Typeface tvTitleTypeface = FontManager.getInstance(mContext)
                            .getFont(IPConstants.app_settings
                                    .get("app_std_dashboard_title_table_font_android"));

                    holder.tvViewName.setTypeface(tvTitleTypeface);
                }

                if(IPConstants.app_settings
                        .containsKey("app_std_dashboard_title_table_font_size"))
                    holder.tvViewName.setTextSize(Float.valueOf(IPConstants.app_settings
                            .get("app_std_dashboard_title_table_font_size")));

                if(IPConstants.app_settings
                        .containsKey("app_std_dashboard_title_table_font_color"))
                    holder.tvViewName
                            .setTextColor(ColorParser
                                    .parseColor(IPConstants.app_settings
                                            .get("app_std_dashboard_title_table_font_color")));

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            String titleKey = currentItem.get("title_key");
            // title_key names a settings entry; the text shown is that entry's value.
            holder.tvViewName.setText(IPConstants.app_settings.get(titleKey));

        }

        String iconKey = currentItem.get("icon_key");
        String viewName = currentItem.get("id");

     
        // Null means no tint; a non-empty tint color gives a two-entry array holding the same
        // color twice.
        int[] colors = null;
	    
	    if(IPConstants.app_settings.containsKey("navigation_icon_tint_color"))
	    {
	    	String str = IPConstants.app_settings.get("navigation_icon_tint_color");
	    		if(StringUtils.isNotEmpty(str))
	    		{
	    			int color = ColorParser.parseColor(IPConstants.app_settings.get("navigation_icon_tint_color"));
	    			colors =  new int[]{color,color};
	    		}
	    	
	    }
        Drawable ico = BitmapLoader.getMaskedImage(IPConstants.app_settings.get(iconKey), mContext, colors);
        // The icon is changed only when the masked image loads.
        if(ico!=null)
         holder.icon.setImageDrawable(ico);
        
        // Read back by the dashboard's item click listeners.
        convertView.setTag(R.id.uniqueid, viewName);
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells.
        return mDataSet!=null?mDataSet.size():0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public String getItem(int position) {
        // Wrapping the position by the size keeps a non-negative index in range; entries built by
        // getSectionedHeaderGridViewData carry no "url" key, so for them this returns null.
        Map<String, String> map = mDataSet.get(position % mDataSet.size());
        return map.get("url");

    }
}
