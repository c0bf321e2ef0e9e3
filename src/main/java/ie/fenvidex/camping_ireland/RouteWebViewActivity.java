package ie.fenvidex.camping_ireland;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Shows the route from the user's last known location to a campsite in a WebView. It needs the
 * "lat" and "lon" extras; without them it says so and finishes.
 */
@SuppressLint({"SetJavaScriptEnabled", "MissingPermission"})
public class RouteWebViewActivity extends AppCompatActivity {

    WebView routeWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lat = getIntent().getStringExtra("lat");
        String lon = getIntent().getStringExtra("lon");
        if (lat == null || lon == null) {
            Toast.makeText(this, R.string.no_location, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.campsite_webview);

        // The last fixes are kept app-wide; the GPS fix is preferred to the network one.
        CampingState state = (CampingState) getApplication();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            state.setGpsLoc(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            state.setNetLoc(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        }
        Location origin = state.getGpsLoc() != null ? state.getGpsLoc() : state.getNetLoc();
        // With no fix the route has no origin, and the map asks for a starting point.
        String route = "https://maps.google.com/maps?output=embed&daddr=" + lat + "," + lon;
        if (origin != null) {
            route += "&saddr=" + origin.getLatitude() + "," + origin.getLongitude();
        }

        // The page closes the dialog through the JavascriptInterface once its frame has loaded.
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading_route));
        String page = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"/><title></title></head><body style=\"margin:0\"><iframe src=\"" + route + "\" style=\"border:0;position:absolute;width:100%;height:100%\" onload=\"Android.stopIndicator()\"></iframe></body></html>";
        routeWebview = (WebView) findViewById(R.id.webView1);
        routeWebview.getSettings().setJavaScriptEnabled(true);
        routeWebview.addJavascriptInterface(new JavascriptInterface(progressDialog), "Android");
        routeWebview.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }
}
