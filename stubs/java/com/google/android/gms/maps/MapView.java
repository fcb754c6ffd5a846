// Stand-in for Google Play services' com.google.android.gms.maps.MapView (map renderer, not
// rebuilt): an empty view holding the stand-in GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final GoogleMap map;

	public MapView(Context context) {
		this(context, new GoogleMap());
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new GoogleMap();
	}

	MapView(Context context, GoogleMap map) {
		super(context);
		this.map = map;
	}

	public final GoogleMap getMap() {
		return map;
	}
}
