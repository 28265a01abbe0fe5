/*
 * Shows one geotagged point on a Google map. onCreate reads the point from the launching intent's
 * lat and lon extras, stores it in the static startPoint and asks the map fragment for its map
 * asynchronously. onMapReady then receives the map, drops two markers on that same point, switches
 * to hybrid imagery with gestures, zoom controls and compass enabled, and centres the camera
 * there. startPoint must be set before getMapAsync is called, because onMapReady reads it.
 */
package org.dradalin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.dradalin.lib.marker2.Marker;

public class WarMap extends FragmentActivity
        implements OnMapReadyCallback {

    private GoogleMap mMap;
    private MapView mapView;
    private Double lat;
    private Double lon;
    private Drawable drawable;
    private static Context thisContext;
    private static TextView searchNotificationTxt;
    private static DataView dataView;
    private static List<Marker> markerList;
    private static List<String> urlList;
    private static LatLng startPoint;
    private static List<LatLng> walkingPath = new ArrayList<LatLng>();

    public static final String PREFS_NAME = "MixMapPrefs";
    public static List<Marker> originalMarkerList;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.googmap);

        //read the GPS coordinates passed in the intent
        Intent intentThis = getIntent();

        // Without the extras the point falls back to 35.1264, 33.4299, so the map always has a
        // position to show.
        lat = intentThis.getDoubleExtra("lat", 35.1264);
        lon = intentThis.getDoubleExtra("lon", 33.4299);

        //make start location as GPS coordinates
        startPoint = new LatLng(lat, lon);

        //make map fragment
        try {
            // Get the GoogleMap object from the fragment
            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.map1);
            // If the fragment lookup returns null, the call throws a NullPointerException and
            // control goes to the catch below.
            mapFragment.getMapAsync(this);

        }  catch(Exception e) {
            // On any failure here the activity finishes and MixListView2 is started, so the user
            // lands on the list instead of an empty map screen.
            Toast.makeText(getApplicationContext(),
                    "MMP2: No loction or internet connection. Please retry.",
                    Toast.LENGTH_SHORT).show();
            finish();
            startActivity(new Intent( getApplicationContext(), MixListView2.class));
        }
    }

    protected boolean isRouteDisplayed () {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Receives the map once the fragment has it ready; every map call below depends on mMap being
     * assigned here first.
     */
    public void onMapReady(GoogleMap mmap) {
        try {
            mMap = mmap;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "No GPS coordinates. Go outside",
                    Toast.LENGTH_SHORT).show();
        }

        // Blue default marker titled WAR tagged; the second marker added below sits on the same
        // startPoint but uses the app's own icon.
        mMap.addMarker(new MarkerOptions()
                .position(startPoint)
                .title("WAR tagged")
                .icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));


        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPoint,14));

        //add home marker
        try {
            // If adding the custom-icon marker throws, for example when the drawable cannot be
            // turned into a marker icon, a toast is shown and the activity finishes.
            mMap.addMarker(new MarkerOptions()
                    .position(startPoint)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map))
                    .title("Here"));

        }catch (Exception e) {
            Toast.makeText(getApplicationContext(), "MMP2: No geotags found. Make one.",
                    Toast.LENGTH_SHORT).show();
            finish();
        }



    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
