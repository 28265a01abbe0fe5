// Stand-in for Google Play services' MapView: the app names the type only.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	public MapView(Context context) {
		super(context);
	}
}
