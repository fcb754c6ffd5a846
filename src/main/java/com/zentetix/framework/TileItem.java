/*
 * Fragment that draws one tile from three maps: its configuration, its data entry from the
 * download, and its style. onCreateView inflates the layout named by the configuration's
 * "template". bindData then copies data values into child views found by tag. bindStyle applies
 * the style rules last, so they act on views that already hold their content.
 */
package com.zentetix.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.MIASquid;
import com.zentetix.framework.components.MIAStyler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TileItem extends Fragment {

	private LinkedTreeMap<String, Object> tileConfiguration = new LinkedTreeMap<String, Object>();
	private LinkedTreeMap<String, Object> data = new LinkedTreeMap<String, Object>();
	private HashMap<String, Object> style = new HashMap<String, Object>();

	/**
	 * Fragments need a no-arg constructor to be recreated by the system; TileBoardActivity avoids
	 * that by never restoring its saved state.
	 */
	public TileItem(LinkedTreeMap<String, Object> tileConfiguration,
			LinkedTreeMap<String, Object> data, LinkedTreeMap<String, Object> style) {
		this.tileConfiguration = tileConfiguration;
		this.data = data;
		this.style = Utils.parseLinkedTreeMapToHashMap(style);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return getView(inflater, container);
	}
	
	/**
	 * Applies the rules of the style item whose id equals the tile id; unlike getStyle, this match
	 * is case-sensitive. Each rule key names a child view tag, and "#" names the root. A tag that
	 * matches no child passes null to the styler.
	 */
	public void bindStyle(View view, String id) {
		
		ArrayList<LinkedTreeMap> items = (ArrayList<LinkedTreeMap>) this.style
				.get("items");

		if (items != null && items.size() > 0) {

			for (LinkedTreeMap item : items) {

				String style_id = (String) item.get("id");

				if (style_id != null && style_id.compareTo(id) == 0) {
					LinkedTreeMap<String, Object> rule = (LinkedTreeMap<String, Object>) item
							.get("rules");

					if (rule != null && rule.entrySet() != null && rule.entrySet().size() > 0) {

						Iterator<Map.Entry<String, Object>> iterator = rule
								.entrySet().iterator();

						while (iterator.hasNext()) {
							Map.Entry<String, Object> next = iterator.next();
							View view_child = null;
							LinkedTreeMap<String, Object> value = null;

							String tag = next.getKey();
							value = (LinkedTreeMap<String, Object>) next
									.getValue();

							// "#" styles the tile root itself
							if (tag != null && tag.compareToIgnoreCase("#") == 0) {
								MIAStyler.bindStyle(getActivity(), view,
										Utils.parseLinkedTreeMapToHashMap(value));

							} else {
								view_child = view.findViewWithTag(tag);

								MIAStyler.bindStyle(getActivity(), view_child,
										Utils.parseLinkedTreeMapToHashMap(value));
							}
						}
					}

				}

			}
		}
	}

	/**
	 * Inflates the tile template into the grid container and makes it square. It is the cell size
	 * minus 10 dp, so with 360 px cells and 30 px padding it is 330 px, centred by the container's
	 * gravity. If inflation or binding throws, the error is logged and the view may be null.
	 */
	private View getView(LayoutInflater inflater, ViewGroup container) {
		View view = null;
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());
		int tile_size = Utils.getDisplayWidth(getActivity()) / 3 - padding;

		String template_name = (String) tileConfiguration.get("template");
		String id = (String) tileConfiguration.get("id");

		int template_id = getResources().getIdentifier(template_name, "layout",
				getActivity().getPackageName());

		try {
			view = inflater.inflate(template_id, container, false);

			// The cast holds because the container passed in is the LinearLayout that
			// TileBoardActivity created for this cell.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
			params.width = tile_size;
			params.height = tile_size;
			view.setLayoutParams(params);

			bindData(view);
			
			bindStyle(view, id);
			

		} catch (Exception e) {
			Logger.logD(TileItem.class.getSimpleName(), e);
		}

		return view;
	}

	/**
	 * For each descriptor of each binding, reads a value and writes it as text into the child
	 * whose tag is the descriptor's target. The value is turned into text according to its type
	 * before the descriptor's "type" picks the target kind. Any other value type becomes "".
	 */
	private void bindData(View view) {

		ArrayList<LinkedTreeMap<String, Object>> bindings = (ArrayList<LinkedTreeMap<String, Object>>) this.tileConfiguration
				.get("bindings");

		if (bindings != null && bindings.size() > 0) {

			for (LinkedTreeMap<String, Object> binding : bindings) {

				ArrayList<LinkedTreeMap<String, Object>> descriptors = (ArrayList<LinkedTreeMap<String, Object>>) binding
						.get("descriptor");

				if (descriptors != null && descriptors.size() > 0) {

					for (LinkedTreeMap<String, Object> descriptor : descriptors) {

						String field = (String) descriptor.get("field");
						String target = (String) descriptor.get("target");
						String type = (String) descriptor.get("type");

						Object val_o = this.data == null ? null : data
								.get(field);
						
						// Squid fields are resolved through MIASquid, and dotted fields take one
						// level from the data entry; for example "weather.icon" reads
						// data["weather"]["icon"].
						if(MIASquid.isSquid(field)) {
							val_o = MIASquid.get(getActivity(), field);
						}
						else if (isValDotNotation(field)) {
							String[] split = field.split("\\.");

							val_o = getValDotNotation(
									this.data == null ? null : data
											.get(split[0]), field);
						}
						
						String val = "";

						if (val_o instanceof String) {
							val = (String) val_o;
						}

						// Numbers are rounded to whole values; for example 21.6 becomes "22" and
						// 21.4 becomes "21".
						if (val_o instanceof Double) {
							val = String
									.valueOf(Math.round((Double) val_o));
						}

						if (val_o instanceof Integer) {
							val = String.valueOf((Integer) val_o);
						}

						if (val_o instanceof Float) {
							val = String.valueOf(Math.round((Float) val_o));
						}

						View childView = view
								.findViewWithTag(target);
						
						if (childView!=null) {
							if (type.compareToIgnoreCase("image") == 0
									&& childView instanceof ImageView) {

								// REMOVE FILE EXTENSION
								String[] split = val.split("\\.");
								String resName = split.length > 1 ? split[0]
										: val;

								int res_id = getDrawableRes(resName);

								// getIdentifier returns 0 for an unknown name and getDrawableRes
								// returns -1 on an exception, so only a found drawable is set.
								if (res_id > 0)
									((ImageView) childView)
											.setImageResource(res_id);

							}

							if (type.compareToIgnoreCase("string") == 0
									&& childView instanceof TextView) {
								((TextView) childView).setText(val);
							}

							if (type.compareToIgnoreCase("temp") == 0
									&& childView instanceof TextView) {
								((TextView) childView).setText(val.replaceAll("\\\\u", "0x"));
							}

						}
					}
				}
			}
		}
	}

	private boolean isValDotNotation(String field) {
		return field.contains(".");
	}

	/**
	 * Only the two-part form "outer.inner" is read; any other number of parts, or an outer value
	 * that is not a map, gives "".
	 */
	private String getValDotNotation(Object val, String field) {
		String ret = "";

		String[] split = field.split("\\.");

		if (split.length == 2) {
			if (val instanceof LinkedTreeMap) {
				LinkedTreeMap map = (LinkedTreeMap) val;
				ret = (String) map.get(split[1]);
			}
		}

		return ret;
	}

	private int getDrawableRes(String res_name) {
		int res = -1;

		try {
			res = getResources().getIdentifier(res_name, "drawable",
					getActivity().getPackageName());

		} catch (Exception ex) {
			// do nothing
		}

		return res;
	}
}
