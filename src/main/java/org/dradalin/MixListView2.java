/*
 * Shows the markers held by MixView's data handler as two side-by-side lists. Active markers at
 * even indices go to list1 and those at odd indices go to list2. Each list is backed by a
 * ListItemAdapter2. A control overlay is added on top, and its back button returns to MixView. Any
 * exception during setup closes the screen. Each row loads its image with Picasso and has two
 * buttons: one opens the marker's link in a viewer, the other opens WarMap at the marker's
 * coordinates.
 */
package org.dradalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.dradalin.data.DataHandler;
import org.dradalin.lib.marker2.Marker;

public class MixListView2 extends Activity{

	private static String searchQuery = "";
	private MixView mixView = new MixView();
	public static List<Marker> originalMarkerList;
	public static List<Marker> searchResultMarkers;	
	private DataView dataView;
	private static Context ctx;
	private static SpannableString underlinedTitle;
	private ListView customlistview1, customlistview2;
	private ArrayList<POIMarker2> poiList1 ,poiList2;
	private static ListItemAdapter2 customadapter1, customadapter2;
	private FloatingActionButton backFab;

	private LayoutInflater atInflater = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		MultiDex.install(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_list2);

		DataHandler jLayerData = new DataHandler();
		try {
			// The data view comes from a MixView created with new in a field initializer, not from
			// a running MixView screen.
			dataView = mixView.getDataView();
			DataHandler jLayerDataList = dataView.getDataHandler();

			poiList1 = new ArrayList<POIMarker2>();
			poiList2 = new ArrayList<POIMarker2>();
			// Loop through the POI list and add each POI as a list item
			for (int i = 0; i < jLayerDataList.getMarkerCount(); i++){
				Marker ma = jLayerDataList.getMarker(i);
				if (ma.isActive()) {
					// Parity uses the index in the full marker list, so skipped inactive markers
					// still count. For example, with markers 0–4 where marker 2 is inactive, list1
					// gets 0 and 4 and list2 gets 1 and 3.
					if(i >= 1 && i % 2 != 0){
						poiList2.add(
								new POIMarker2(
										ma.getID(),
										ma.getHandle(),
										ma.getTitle(),
										ma.getLatitude(),
										ma.getLongitude(),
										ma.getAltitude(),
										ma.getURL(),
										-1,
										ma.getColour(),
										ma.getImageUrl()
										));
						// A new adapter is set for every marker added. Each one wraps the same
						// poiList2, so the last one shows every entry. If no active marker has an
						// odd index, list2 never gets an adapter.
						customlistview2 = (ListView) findViewById(R.id.list2);
						customadapter2 = new ListItemAdapter2(MixListView2.this, poiList2);		   	
						customlistview2.setAdapter(customadapter2);
						customadapter2.notifyDataSetChanged();
					} else {
						poiList1.add(
								new POIMarker2(
										ma.getID(),
										ma.getHandle(),
										ma.getTitle(),
										ma.getLatitude(),
										ma.getLongitude(),
										ma.getAltitude(),
										ma.getURL(),
										-1,
										ma.getColour(),
										ma.getImageUrl()
										));
						customlistview1 = (ListView) findViewById(R.id.list1);
						customadapter1 = new ListItemAdapter2(MixListView2.this, poiList1);		   	
						customlistview1.setAdapter(customadapter1);
						customadapter1.notifyDataSetChanged();
					}
				}
			}
			if (dataView.isFrozen() == true) {
				jLayerDataList.getMarkerCount();
			}

			/*Setup control overlay on top of the lists from file control3.xml*/
			atInflater = LayoutInflater.from(getBaseContext());
			View atView = atInflater.inflate(R.layout.control3, null);
			// MATCH_PARENT lays the overlay over the whole screen, on top of both lists.
			addContentView(atView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			backFab = (FloatingActionButton) findViewById(R.id.backfab2);
			backFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// MixView is started and this screen finished, so pressing back from MixView
					// does not return here.
					Intent mIntent = new Intent(MixListView2.this, MixView.class);
					startActivity(mIntent);
					finish();
				}
			});
		} catch (Exception ex) {
			// Errors end the screen without any message. Examples are a failing data handler
			// lookup or a view missing from the layout.
			this.finish();
		}		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Binds POIMarker2 entries to rows of the main_row layout. getCount and getItem read the list
	 * passed in directly, and that is the same list MixListView2 keeps adding to.
	 */
	class ListItemAdapter2 extends ArrayAdapter<POIMarker2> implements View.OnClickListener{
		private MixListView2 mixListView;
		private ArrayList<POIMarker2> poimarkerlist;
		private LayoutInflater myInflater;
		/**
		 * One holder field is shared by every row and is overwritten on each getView call.
		 */
		private ViewHolder holder;
		public int itemPosition = 0;
		/**
		 * Position of the row bound last; starting at -1 makes the first row animate in from the
		 * bottom.
		 */
		private int lastPosition = -1;


		public ListItemAdapter2(MixListView2 context, ArrayList<POIMarker2> values) {
			super(context, R.layout.main_row, values);
			mixListView = context;
			poimarkerlist = values;
			myInflater = LayoutInflater.from(context);
		}

		private class ViewHolder {
			ImageView row_image;
			TextView row_title;
			ImageButton row_more;
			ImageButton row_map;
			ImageView row_bolt1;
			ImageView row_bolt2;
			TextView description;
			ViewGroup animation;
			TextView text;
			boolean moreclick;
			boolean mapclick;
			
		}


		@Override
		public void onClick(View view) {
			
		}


	@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		itemPosition = position;
		
		final POIMarker2 poimarker = poimarkerlist.get(position);
		if (convertView == null) {          
			convertView = myInflater.inflate(R.layout.main_row, null);
			holder = new ViewHolder();
			holder.row_image = (ImageView) convertView.findViewById(R.id.row_image);
			holder.row_bolt1 = (ImageView) convertView.findViewById(R.id.row_bolt1);
			holder.row_bolt2 = (ImageView) convertView.findViewById(R.id.row_bolt2);
			holder.row_more = (ImageButton) convertView.findViewById(R.id.row_more);
			holder.row_map = (ImageButton) convertView.findViewById(R.id.row_map);
			holder.row_title = (TextView) convertView.findViewById(R.id.row_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A row past the last bound one, as when scrolling down, slides up from the bottom;
		// otherwise it slides down from the top. For example, after rows 0–5 are bound, row 2
		// coming back gives 2 > 5 false and uses down_from_top.
		Animation listAnim = AnimationUtils.loadAnimation(mixListView, position > lastPosition ? R.anim.up_from_bottom : R.anim.down_from_top);
		convertView.startAnimation(listAnim);
		

		try {
			Picasso.with(mixListView)
			.load(poimarker.getImageUrl())
			.into(holder.row_image);
		}  catch (Exception e) {
			// Fallback image, used only if the Picasso call throws right away.
			holder.row_image.setImageResource(R.drawable.war4p);
		}    

		holder.row_title.setText(poimarker.getTitle());
		holder.row_title.setSelected(true);

		holder.row_more.setOnClickListener(this);
		holder.row_more.setTag(Integer.valueOf(position));
		holder.row_map.setOnClickListener(this);
		holder.row_map.setTag( Integer.valueOf(position));
		holder.row_bolt1.setTag( Integer.valueOf(position));
		holder.row_bolt2.setTag( Integer.valueOf(position));

		// Local copies tie the click listeners to this row's bolt views, because the holder field
		// changes with the next getView.
		ImageView bolt1 = holder.row_bolt1;
		ImageView bolt2 = holder.row_bolt2;
		// This listener replaces the one set on row_more above. On the first click the bolt starts
		// at alpha 1.0, so it fades to 0 over 1000 ms. The next click finds 0.0 and shows it again
		// at once. The button also hides the other bolt.
		holder.row_more.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bolt1.setVisibility(View.VISIBLE);
				bolt2.setVisibility(View.GONE);
					if(bolt1.getAlpha() == 0.0f)
					{
						bolt1.setAlpha(1.0f);
					}
					else{						
						bolt1.animate().alpha(0.0f).setDuration(1000);
					}
										
			// Drops the first eight characters of the marker's link before it is parsed as a URI.
			String link =poimarker.getLink().substring(8);
			Context context = getContext();
			try{							
				
				// A failure, such as no app able to view the URI, is caught and reported in a
				// toast that includes the link.
				context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(link)));
			} catch (Exception ex) {
				Toast.makeText(mixListView, "Browser error on " + link + "..." +  ex.toString(), Toast.LENGTH_SHORT).show();
			}
								
									}
									
									});
									// Works like the more button but shows bolt2 and hides bolt1;
									// instead of the link it opens the map.
									holder.row_map.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								bolt1.setVisibility(View.GONE);	
								bolt2.setVisibility(View.VISIBLE);
								
									if(bolt2.getAlpha() == 0.0f)
									{
										bolt2.setAlpha(1.0f);
									}
									else{
										bolt2.animate().alpha(0.0f).setDuration(1000);
									}								
								
								Double lat = poimarker.getLatitude();
								Double lon = poimarker.getLongitude();
									
	LatLng pos = new LatLng(lat,lon); //lat and long
									
									
							// The marker's coordinates go to WarMap as the Double extras "lat" and
							// "lon".
							Intent mapView = new Intent(MixListView2.this, WarMap.class)
							.putExtra("lat", lat)
							.putExtra("lon", lon);
							startActivity(mapView);
								
							}
							
						});			
					
		// Updated after the animation is chosen, so the next call compares against this row.
		lastPosition = position;
		return convertView;
		}

		@Override
		public int getCount() {
			return poimarkerlist.size();
		}
		@Override
		public POIMarker2 getItem(int position) {
			return poimarkerlist.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			// A row's id is its position, so ids are not stable when the list changes.
			return position;
		}

	}
}
