/*
 * Runs the feed update against a local FeedServer and checks what it writes: rows replaced from
 * the feed with favourites kept, images saved per park, the parser's field rules, a failed fetch,
 * and a downloader run twice. Each test starts its own server and clears MainActivity's static
 * isUpdating flag, then stops the server afterwards. Building MainActivity without first storing
 * lastUpdated starts an update, and awaitUpdate waits until the update has stored that time.
 */
package ie.fenvidex.camping_ireland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import ie.fenvidex.camping_ireland.update.BasicImageDownloader;
import ie.fenvidex.camping_ireland.update.Campsite;
import ie.fenvidex.camping_ireland.update.ImageToDownload;
import ie.fenvidex.camping_ireland.update.RssCampsite;
import ie.fenvidex.camping_ireland.update.RssDescriptionParser;

import android.os.AsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import feedhost.FeedServer;

public class FeedUpdateTest extends AppTest {

    /**
     * Replaced mid-test when a test needs to serve a different folder.
     */
    private FeedServer feed;

    @Before
    public void startFeed() throws Exception {
        feed = FeedServer.start();
        // The flag is static, so an earlier test's start may have left it set.
        ReflectionHelpers.setStaticField(MainActivity.class, "isUpdating", false);
    }

    @After
    public void stopFeed() {
        feed.stop();
    }

    @Test
    public void aStartNeverUpdatedBringsTheFeedIn() throws Exception {
        new DataBaseHelper(context()).createDataBase();
        String knock = "Knock Caravan & Camping Park";
        execute("UPDATE site SET is_favourite = 1 WHERE title = ?", knock);

        startAndAwaitUpdate();
        assertEquals("You now have the latest list of campsites.", ShadowToast.getTextOfLatestToast());
        assertEquals("Roscommon", query("SELECT park_county FROM site WHERE title = ?", "Lough Ree Lakeshore Park"));
        // Tramore is not in the feed, so the update removes its row.
        assertEquals("0", query("SELECT count(*) FROM site WHERE title = ?", "Tramore Bay Caravan Park"));
        // The favourite flag is still 1 after the update, and park_image is the slug taken from
        // the park's link.
        assertEquals("All year|1|1|Mary Walsh|knock-caravan-camping-park", query(
                "SELECT park_open || '|' || is_favourite || '|' || park_mobile_home_hire || '|' || park_contact || '|' || park_image FROM site WHERE title = ?", knock));
        String[] images = new File(context().getFilesDir(), "lough-ree-lakeshore-park").list();
        // File.list gives no fixed order, so the names are sorted before comparing.
        Arrays.sort(images);
        assertEquals("[01.jpg, 02.jpg]", Arrays.toString(images));

        // A second start finds lastUpdated recent, so no update runs and no toast is added.
        int toasts = ShadowToast.shownToastCount();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void parserReadsTheFeedsFieldsByItsRules() throws Exception {
        // The parser maps grade "0" to "approved" and Mayo to category 9, keeps the raw "&" in the
        // town, and reduces the map-location text to "lat,lon". It keeps only images under the
        // feed's own sites/default/files path, so the image from the other host is dropped.
        Campsite site = parse(field("grade", "0") + field("county", "Mayo") + field("town", "Fish&Chips")
                + field("map-location", "Latitude: 53.2 Longitude: -6.5")
                + "<img src=\"https://www.customer-site.example/sites/default/files/a.jpg\"/><img src=\"https://elsewhere.example/b.jpg\"/>");
        assertEquals("approved", site.getGrade());
        assertEquals(Integer.valueOf(9), site.getCatId());
        assertEquals("Fish&Chips", site.getTown());
        assertEquals("53.2,-6.5", site.getGoogleMaps());
        assertEquals(Arrays.asList("https://www.customer-site.example/sites/default/files/a.jpg"), site.getImageUrls());
        assertEquals("a-park", site.getParkImage());

        // A newline between field blocks does not stop the next field being read.
        Campsite spaced = parse(field("county", "Mayo") + "\n" + field("town", "Knock"));
        assertEquals("Knock", spaced.getTown());

        // A grade or county outside the parser's tables leaves that field null instead of failing.
        Campsite unknown = parse(field("grade", "6") + field("county", "Atlantis"));
        assertNull(unknown.getGrade());
        assertNull(unknown.getCatId());

        // A link ending in ".." names no folder outside the app's.
        File root = new File(context().getCacheDir(), "feed");
        // Serves a one-item feed from this folder, with one image at the path the item points to.
        File images = new File(root, "sites/default/files");
        images.mkdirs();
        Files.copy(new File("stubs/feed/sites/default/files/lough-ree-1.jpg").toPath(), new File(images, "a.jpg").toPath());
        Files.write(new File(root, "parks.xml").toPath(), ("<rss><channel><item><title>Escape Park</title>"
                + "<link>https://www.customer-site.example/parks/..</link><description><![CDATA[" + field("county", "Mayo")
                + "<img src=\"https://www.customer-site.example/sites/default/files/a.jpg\"/>]]></description></item></channel></rss>").getBytes("UTF-8"));
        feed.stop();
        feed = FeedServer.start(root);

        startAndAwaitUpdate();
        // getParkImage keeps the ".." segment, so that is the stored folder name; the next check
        // looks for an image one level above the files directory.
        assertEquals("..", query("SELECT park_image FROM site WHERE title = ?", "Escape Park"));
        assertFalse(new File(context().getFilesDir().getParentFile(), "01.jpg").exists());
    }

    @Test
    public void aFailedFetchIsNotShownAsAnUpdate() throws Exception {
        // A server rooted at the empty cache folder has no parks.xml, so the fetch fails.
        feed.stop();
        feed = FeedServer.start(context().getCacheDir());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The update runs on the serial executor, so this runs once it has.
        CountDownLatch fetched = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        fetched.await(30, TimeUnit.SECONDS);
        // Runs the main-looper work that the finished task posted, so any toast it shows is
        // counted.
        idle();
        // The latest toast is still the one shown when the check began, so a failed fetch shows no
        // success toast.
        assertEquals("Checking for updates...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCampsitesImagesCanBeFetchedAgain() throws Exception {
        final List<Integer> done = new ArrayList<Integer>();
        BasicImageDownloader downloader = new BasicImageDownloader(new BasicImageDownloader.OnImageLoaderListener() {
            public void onError(BasicImageDownloader.ImageError error) {
            }

            public void onComplete(Integer totalFilesDownloaded) {
                done.add(totalFilesDownloaded);
            }
        });
        for (int run = 1; run <= 2; run++) {
            downloader.download("Lough Ree Lakeshore Park", new ArrayList<ImageToDownload>());
            final int downloads = run;
            // Waits for the run-th completion, so the second run is not counted before it has
            // ended.
            await(() -> done.size() >= downloads);
        }
        // Each run reports 0 files, and onComplete is called once per run.
        assertEquals(Arrays.asList(0, 0), done);
    }

    /**
     * The link is fixed to ".../parks/a-park", so every parsed campsite gets "a-park" as its image
     * folder.
     */
    private static Campsite parse(String description) {
        RssCampsite item = new RssCampsite();
        item.setLink("https://www.customer-site.example/parks/a-park");
        item.setDescription(description);
        return new RssDescriptionParser(item).getCampsite();
    }

    /**
     * Builds the nested div markup that the parser looks for, keyed by the class
     * "field-name-field-" plus the field name.
     */
    private static String field(String name, String value) {
        return "<div class=\"field field-name-field-" + name + "\"><div class=\"field-items\"><div class=\"field-item even\">"
                + value + "</div></div></div>";
    }

    /**
     * Uses a plain Robolectric build, not AppTest.launchMain, so no lastUpdated is stored first
     * and the update runs.
     */
    private static void startAndAwaitUpdate() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitUpdate();
    }
}
