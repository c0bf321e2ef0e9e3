/*
 * Opens campsites from the bundled database through AppTest.openCampsite and checks what the
 * detail screen shows and passes on: field values and disabled buttons, the photo gallery, the
 * description page, the contact intents, the favourite star and the route page. After each click
 * the test reads the next started intent. Where that intent starts a screen, start builds it, so
 * its WebView load and dialogs can be inspected. The expected values are those of the rows in the
 * bundled database.
 */
package ie.fenvidex.camping_ireland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Each test begins from a fresh copy of the bundled database made by openCampsite.
 */
public class CampsiteActivityTest extends AppTest {

    @Test
    public void showsTheSiteHidingWhatItLacks() throws Exception {
        CampsiteActivity killarney = openCampsite("Killarney Lakes Caravan Park");
        assertEquals("Killarney Lakes Caravan Park", text(killarney, R.id.campTitle));
        assertEquals("Brendan Moriarty", text(killarney, R.id.contactName));
        assertEquals("90", text(killarney, R.id.pitchNumber));
        assertEquals("6 acres", text(killarney, R.id.sizeNumber));
        assertEquals("March to November", text(killarney, R.id.openTimes));
        assertEquals(View.INVISIBLE, killarney.findViewById(R.id.stars).getVisibility());
        assertTrue(killarney.findViewById(R.id.webButton).isEnabled());
        // With no downloaded photos, the gallery holds Killarney's two bundled images.
        assertEquals(2, ((Gallery) killarney.findViewById(R.id.gallery)).getAdapter().getCount());

        CampsiteActivity dingle = openCampsite("Dingle Bay Camping");
        ImageView stars = dingle.findViewById(R.id.stars);
        assertEquals(R.drawable.one_star, shadowOf(stars.getDrawable()).getCreatedFromResId());
        assertFalse(dingle.findViewById(R.id.webButton).isEnabled());
        assertFalse(dingle.findViewById(R.id.phoneButton).isEnabled());
        assertFalse(dingle.findViewById(R.id.emailButton).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryShowsDownloadedPhotosBeforeTheBundledOnes() throws Exception {
        // Downloaded photos go under the files directory, in a folder named after the park's image
        // slug; the JPEG here is copied from another park's bundled assets.
        File folder = new File(context().getFilesDir(), "killarney-lakes-caravan-park");
        folder.mkdirs();
        try (InputStream in = context().getAssets().open("blarney-woods-camping/01.jpg")) {
            Files.copy(in, new File(folder, "01.jpg").toPath());
        }
        CampsiteActivity killarney = openCampsite("Killarney Lakes Caravan Park");
        // One downloaded photo gives a count of 1, not 3, so downloaded photos replace the bundled
        // two rather than being added to them.
        assertEquals(1, ((Gallery) killarney.findViewById(R.id.gallery)).getAdapter().getCount());
    }

    @Test
    public void descriptionPageHoldsNameTextAndDirections() throws Exception {
        ShadowWebView.LoadDataWithBaseURL page = descriptionOf("Knock Caravan & Camping Park");
        assertEquals("file:///android_res/raw/", page.baseUrl);
        assertTrue(page.data.contains("<link href=\"campsite.css\""));
        // The ampersand in the name appears in the heading unescaped.
        assertTrue(page.data.contains("<h1>Knock Caravan & Camping Park</h1>"));
        assertTrue(page.data.contains("<p>A sheltered park close to Knock Shrine.</p>"));
        assertTrue(page.data.contains("<h3>How to find us</h3><p>Signposted from the N17 in Knock village.</p>"));

        // Connemara's find-us value is a single space, as DataBaseHelperTest shows, and the page
        // treats that as no directions, leaving out the whole section.
        assertFalse(descriptionOf("Connemara Shore Caravan Park").data.contains("How to find us"));
    }

    /**
     * Clicks the description button, builds the activity that the click started, and returns the
     * last loadDataWithBaseURL call on its WebView.
     */
    private static ShadowWebView.LoadDataWithBaseURL descriptionOf(String name) throws Exception {
        CampsiteActivity campsite = openCampsite(name);
        campsite.findViewById(R.id.descriptionButton).performClick();
        CampsiteWebviewActivity description = start(nextStarted(campsite));
        return shadowOf((WebView) description.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL();
    }

    @Test
    public void contactButtonsHandTheValuesOn() throws Exception {
        CampsiteActivity campsite = openCampsite("Blarney Woods Camping");
        campsite.findViewById(R.id.webButton).performClick();
        Intent web = nextStarted(campsite);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The website is passed to ACTION_VIEW unchanged.
        assertEquals("http://www.blarneywoods.example", web.getDataString());

        campsite.findViewById(R.id.phoneButton).performClick();
        Intent dial = nextStarted(campsite);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone number keeps its spaces inside the tel: URI.
        assertEquals("tel:021 438 5100", dial.getDataString());

        campsite.findViewById(R.id.emailButton).performClick();
        Intent chooser = nextStarted(campsite);
        // The email goes through a chooser that wraps an ACTION_SEND intent of type
        // message/rfc822, with the address as the first entry of EXTRA_EMAIL.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("info@blarneywoods.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // From here on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, which is how the no-email-client toast is reached.
        shadowOf(campsite.getApplication()).checkActivities(true);
        campsite.findViewById(R.id.emailButton).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void starTogglesTheStoredFavourite() throws Exception {
        String name = "Westport Quay Holiday Park";
        CampsiteActivity campsite = openCampsite(name);
        assertEquals(R.drawable.star_button, starOf(campsite));
        campsite.findViewById(R.id.starButton).performClick();
        assertEquals("1", query("SELECT is_favourite FROM site WHERE title = ?", name));
        assertEquals(R.drawable.star_button_highlighted, starOf(campsite));
        assertEquals("Campsite added to your favourites.", ShadowToast.getTextOfLatestToast());

        // Opening the campsite again reads the stored flag, so the highlighted star shows that the
        // click was saved rather than only drawn.
        CampsiteActivity reopened = openCampsite(name);
        assertEquals(R.drawable.star_button_highlighted, starOf(reopened));
        reopened.findViewById(R.id.starButton).performClick();
        assertEquals("0", query("SELECT is_favourite FROM site WHERE title = ?", name));
        assertEquals(R.drawable.star_button, starOf(reopened));
        assertEquals("Campsite removed from your favourites.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void routeRunsFromTheLastFixToTheSite() throws Exception {
        CampsiteActivity campsite = openCampsite("Killarney Lakes Caravan Park");
        shadowOf(campsite.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.35);
        here.setLongitude(-6.26);
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // This is the same app-wide LocationManager that the route activity asks, so its GPS fix
        // 53.35,-6.26 becomes the route's origin.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(campsite).clickMenuItem(R.id.menu_route);
        RouteWebViewActivity route = start(nextStarted(campsite));
        WebView web = route.findViewById(R.id.webView1);
        // daddr comes from the site's coordinates and is followed by saddr from the fix, in the
        // order the route activity appends them.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("daddr=52.0599,-9.5044&saddr=53.35,-6.26"));
        // The route's progress dialog is the latest one shown. It stays up until stopIndicator is
        // called, which the test does itself through the interface registered as "Android".
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ((JavascriptInterface) shadowOf(web).getJavascriptInterface("Android")).stopIndicator();
        assertFalse(progress.isShowing());

        CampsiteActivity noCoordinates = openCampsite("Dingle Bay Camping");
        shadowOf(noCoordinates).clickMenuItem(R.id.menu_route);
        // Dingle has no coordinates, so the route screen gets a null lat or lon extra, shows the
        // toast and finishes before loading a page.
        assertTrue(start(nextStarted(noCoordinates)).isFinishing());
        assertEquals("This campsite has no location to route to.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the resource id that the star button's background was created from.
     */
    private static int starOf(CampsiteActivity campsite) {
        return shadowOf(campsite.findViewById(R.id.starButton).getBackground()).getCreatedFromResId();
    }

    /**
     * Reads the visible text of a TextView on the detail screen.
     */
    private static String text(CampsiteActivity campsite, int id) {
        return ((TextView) campsite.findViewById(id)).getText().toString();
    }
}
