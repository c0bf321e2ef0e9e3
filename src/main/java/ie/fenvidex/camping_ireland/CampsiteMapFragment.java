/*
 * Shows campsites as pin markers on a Google map: either every site with usable coordinates or,
 * when the arguments carry single_campsite, only the named one. onCreateView reads the arguments
 * and starts an asynchronous map load. When the map arrives, the callback stores it and calls
 * initializeMap, which sets up the location layer, reloads marker data from the database into
 * mMyMarkersArray, plots it and records each Marker-to-CampsiteMarker link in mMarkersHashMap for
 * the info window adapter. The lifecycle overrides pass their events on to the MapView, and the
 * options menu switches the map type.
 */
package ie.fenvidex.camping_ireland;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class CampsiteMapFragment extends Fragment {

    /**
     * Set from the arguments. In single-site mode it loads only one site, hides the callout button
     * and leaves info window taps without a listener.
     */
    boolean singleCampsite;
    private String campsitename = "";
    private MapView mapView;
    private ProgressBar mProgress;
    GoogleMap map;

    /**
     * Together with Eirelongitude, this is the camera target used at zoom 6 by initializeMap and
     * resetViewToEire.
     */
    private Double Eirelatitude = 53.526936;
    private Double Eirelongitude = -7.963389;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the location prompt.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSIONS = 1;
    /**
     * Links each plotted Marker to its data so getInfoWindow can fill the callout. It is created
     * in onCreateView and cleared along with the markers.
     */
    private HashMap<Marker, CampsiteMarker> mMarkersHashMap;
    /**
     * Marker data loaded from the database, cleared and filled again on each run of initializeMap.
     */
    private ArrayList<CampsiteMarker> mMyMarkersArray = new ArrayList<CampsiteMarker>();

    private DataBaseHelper myDbHelper;
    private Boolean showOneCampsite;

    /**
     * Runs each time the map arrives, both the first time and after a location permission grant.
     * It hides the spinner and sets up the map.
     */
    private OnMapReadyCallback callback = new OnMapReadyCallback() {

        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;
            mProgress.setVisibility(View.GONE);
            initializeMap();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.campsite_map_fragment, container, false);

        // Handle bundle arguments from CampsiteMapActivity call
        Bundle bundle = getArguments();
        if (bundle != null) {
            Log.e("baz", "bundle was not null");
            // Without arguments singleCampsite stays false, so the fragment shows every campsite.
            singleCampsite = bundle.getBoolean("single_campsite", false);
            campsitename = bundle.getString("title");
        }



        mMarkersHashMap = new HashMap<Marker, CampsiteMarker>();
        mProgress = (ProgressBar) v.findViewById(R.id.map_progress);
        mapView = (MapView) v.findViewById(R.id.mapview);
        // MapView needs the host lifecycle forwarded to it, starting with onCreate. onStart,
        // onResume, onPause, onStop, onDestroy and onLowMemory below do the same.
        mapView.onCreate(savedInstanceState);
        // The map arrives later through callback, and map stays null until then.
        mapView.getMapAsync(callback);
        // Needed so that onOptionsItemSelected receives the map type menu items.
        setHasOptionsMenu(true);
        return v;
    }

    public void initializeMap() {

        // Until the map has arrived there is nothing to set up; onMapReady runs this again.
        if (map == null) return;
        map.getUiSettings().setMyLocationButtonEnabled(true);

        try {

            // From Android M onwards, location permission is granted at run time. If neither fine
            // nor coarse permission is held, both are requested and the my-location layer stays
            // off for this run. A grant makes onRequestPermissionsResult call getMapAsync again,
            // which runs this method once more with the layer on. Before M the manifest grant is
            // enough.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_CODE_LOCATION_PERMISSIONS);

                } else {
                    map.setMyLocationEnabled(true);
                }

            } else {
                map.setMyLocationEnabled(true);
            }

            // Initialises the Maps library so that factories such as BitmapDescriptorFactory can
            // be used in plotMarkers.
            MapsInitializer.initialize(getActivity());

            // Each run starts from an empty map, so running again adds no second set of markers.
            map.clear();
            mMyMarkersArray.clear();
            mMarkersHashMap.clear();
            // A single-site request with a null title falls back to loading every campsite.
            if (singleCampsite && campsitename != null) {
                getSingleCampsiteMarkersFromDB(campsitename);
            } else {
                getCampsiteMarkersFromDB();
            }

            plotMarkers();


            // The camera starts on the same wide view even when only one campsite is shown.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Eirelatitude, Eirelongitude), 6));

            // Returning true replaces the default click handling: the camera animates to the
            // marker and its info window opens.
            map.setOnMarkerClickListener(new OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker markerAux) {

                    CameraUpdate center = CameraUpdateFactory
                            .newLatLng(markerAux.getPosition());
                    map.animateCamera(center);
                    markerAux.showInfoWindow();
                    return true;
                }
            });

            // In single-site mode no listener is set, so tapping the callout does nothing.
            // Otherwise the tap opens CampsiteActivity with the marker title, which is the site
            // title.
            if (!singleCampsite) {
                map
                        .setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker clickedMarker) {
                                Intent myIntent = new Intent(getActivity(),
                                        CampsiteActivity.class);
                                myIntent.putExtra("campsiteName", clickedMarker.getTitle());
                                getActivity().startActivity(myIntent);
                            }
                        });
            }

        } catch (Exception e) {
            // Any failure during setup, such as a malformed coordinate thrown from a loader, ends
            // in this short toast, and the steps after it are skipped.
            Toast.makeText(getActivity(), "Something went worong", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; given the request order in initializeMap, that is fine
        // location.
        if(requestCode == REQUEST_CODE_LOCATION_PERMISSIONS){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mapView.getMapAsync(callback);
            }
        }
    }

    /**
     * Does nothing before the map has arrived.
     */
    public void resetViewToEire() {
        if (map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Eirelatitude, Eirelongitude), 6));
        }
    }

    private void plotMarkers() {
        if (mMyMarkersArray.size() > 0) {
            // The adapter is set inside the loop, once per marker. With no markers none is set,
            // and the map keeps its default info window.
            for (CampsiteMarker myMarker : mMyMarkersArray) {
                // Create user marker with custom icon and other options
                MarkerOptions markerOption = new MarkerOptions().position(new LatLng(
                        myMarker.getmLatitude(), myMarker.getmLongitude()));

                markerOption.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.pin));
                markerOption.title(myMarker.getmLabel());
                Marker currentMarker = map.addMarker(markerOption);
                // Keyed by the Marker returned from addMarker, so the adapter can find the data
                // for the marker it is given.
                mMarkersHashMap.put(currentMarker, myMarker);

                map.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
            }
        }
    }

    private void getCampsiteMarkersFromDB() {

        // Load all campsite titles and their coordindates from the database
        myDbHelper = new DataBaseHelper(getActivity());
        SQLiteDatabase camping = myDbHelper.getReadableDatabase();
        // park_town and park_county form the subtitle as "town, county". A null column shows up as
        // the text "null" through string concatenation.
        String query = "SELECT title, park_town, park_county, park_googlemap FROM site";
        Cursor myresult = camping.rawQuery(query, null);

        if (myresult != null) {

            double latitude;
            double longitude;
            try {
                if (myresult.moveToFirst()) {
                    do {
                        String latlng = myresult.getString(myresult
                                .getColumnIndex("park_googlemap"));
                        if (latlng != null) {
                            // Coordinates of five characters or fewer are skipped, and that row
                            // gets no marker.
                            if (latlng.length() > 5) {
                                String[] coords = latlng.split(",");
                                // A value that is not "number,number" throws here. The cursor and
                                // the helper are closed and the error goes up to initializeMap.
                                latitude = Double.valueOf(coords[0]);
                                longitude = Double.valueOf(coords[1]);

                                String title = myresult.getString(myresult.getColumnIndex("title"));
                                String town = myresult.getString(myresult.getColumnIndex("park_town"));
                                String county = myresult.getString(myresult.getColumnIndex("park_county"));
                                String town_county = town + ", " + county;

                                CampsiteMarker mMyMarker = new CampsiteMarker(
                                        title,
                                        town_county,
                                        latitude,
                                        longitude);

                                mMyMarkersArray.add(mMyMarker);
                            }
                        }

                    } while (myresult.moveToNext());
                }
            } catch (Throwable e) {
                myresult.close();
                myDbHelper.close();
                throw e;
            }
        }
        myresult.close();
        myDbHelper.close();
    }

    /**
     * Parses coordinates the same way as getCampsiteMarkersFromDB but filters by exact title. The
     * title passed in is reused as the label, since it is not selected from the table.
     */
    private void getSingleCampsiteMarkersFromDB(String title) {

        // Load a single campsite and its coordinates from the database
        myDbHelper = new DataBaseHelper(getActivity());
        SQLiteDatabase camping = myDbHelper.getReadableDatabase();
        String query = "SELECT park_town, park_county, park_googlemap FROM site WHERE title = ?;";
        Cursor myresult = camping.rawQuery(query, new String[]{title});

        if (myresult != null) {

            double latitude;
            double longitude;
            try {
                if (myresult.moveToFirst()) {
                    do {
                        String latlng = myresult.getString(myresult
                                .getColumnIndex("park_googlemap"));
                        if (latlng != null) {
                            if (latlng.length() > 5) {
                                String[] coords = latlng.split(",");
                                latitude = Double.valueOf(coords[0]);
                                longitude = Double.valueOf(coords[1]);

                                String town = myresult.getString(myresult.getColumnIndex("park_town"));
                                String county = myresult.getString(myresult.getColumnIndex("park_county"));
                                String town_county = town + ", " + county;

                                CampsiteMarker mMyMarker = new CampsiteMarker(
                                        title,
                                        town_county,
                                        latitude,
                                        longitude);

                                mMyMarkersArray.add(mMyMarker);
                            }
                        }

                    } while (myresult.moveToNext());
                }
            } catch (Throwable e) {
                myresult.close();
                myDbHelper.close();
                throw e;
            }
        }
        myresult.close();
        myDbHelper.close();
    }

    private class MarkerInfoWindowAdapter implements InfoWindowAdapter
    {
        public MarkerInfoWindowAdapter(){}

        @Override
        public View getInfoWindow(Marker marker)
        {
            // A fresh view is inflated on each call. Because getInfoWindow returns a whole window,
            // the map does not call getInfoContents.
            View v  = LayoutInflater.from(getActivity()).inflate(R.layout.callout, null);

            // Relies on each plotted marker being in mMarkersHashMap, which plotMarkers sets up as
            // it adds them.
            CampsiteMarker myMarker = mMarkersHashMap.get(marker);

            // Set title and sub titles on the callout.
            TextView markerLabel = (TextView)v.findViewById(R.id.callout_title);
            markerLabel.setText(myMarker.getmLabel());
            TextView markerTownCounty = (TextView)v.findViewById(R.id.callout_subtitle);
            markerTownCounty.setText(myMarker.getmSubLabel());

            // If we are on the single marker screen, then we don't want to display
            // the button.
            Button navigateButton = (Button)v.findViewById(R.id.callout_button);
            if (singleCampsite) navigateButton.setVisibility(View.GONE);
            return v;

        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        // The MapView is resumed before the fragment's own onResume, matching onPause, where it is
        // paused before super.
        mapView.onResume();
        super.onResume();

    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super runs first here, and the MapView is destroyed after it.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Switches the base map layer once the map has arrived.
        if (map == null) {
            // Before the map exists, returning false leaves the item to other handlers.
            return false;
        }
        switch (item.getItemId()) {

            case R.id.menu_map_normal:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                return true;
            case R.id.menu_map_sat:
                // set the satellite view on google maps
                Log.e("TAG", "setsatellite");
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                return true;
            case R.id.menu_map_ter:
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                return true;
            default:
                return false;
        }
    }

}
