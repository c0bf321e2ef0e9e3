package ie.fenvidex.camping_ireland.update;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import ie.fenvidex.camping_ireland.Constants;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Downloads the parks RSS feed, parses the campsites, downloads their images
 * and, once all image downloads are done, starts the database update.
 */
public class CampsiteUpdateTask extends AsyncTask<CampsiteUpdateTask.Params, Void, List<RssCampsite>> {

    private static final String UPDATE_URL = "https://www.feed-host.example/parks.xml";
    protected static final String TAG = "CampsiteUpdateTask";

    private Context mContext;
    private final UpdatedCampsitesListener listener;

    public CampsiteUpdateTask(UpdatedCampsitesListener listener, Context mContext) {
        this.mContext = mContext;
        this.listener = listener;
    }

    @Override
    protected List<RssCampsite> doInBackground(Params... params) {
        // If fetching or parsing throws, null is returned, as for an empty feed below, so
        // onPostExecute reports no update as started.
        List<RssCampsite> parsedCampsites = null;
        try {
            // parse returns null for an empty feed. doInBackground then returns null, and
            // onPostExecute does not notify the listener.
            parsedCampsites = parse(getParksRssFeed());
            if (parsedCampsites != null) {
                List<Campsite> campsites = new ArrayList<>();
                for (RssCampsite rssCampsite : parsedCampsites) {
                    campsites.add(new RssDescriptionParser(rssCampsite).getCampsite());
                }
                /*
                 * Download the images of each campsite in the background. Once all downloads
                 * have finished this will start the task to update the database.
                 */
                downloadImages(campsites, params);
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Error parsing RSS feed", e);
        } catch (IOException e) {
            Log.e(TAG, "I/O error getting RSS feed", e);
        }
        // Returns list of the campsites read from the RSS feed.
        return parsedCampsites; 
    }

    /**
     * Downloads up to 8 images per campsite and starts the database update when all
     * campsites have been handled.
     */
    private void downloadImages(final List<Campsite> parsedCampsites, Params[] params) {
        // There is one job per campsite, and each onError or onComplete decrements it. The
        // database update starts when the count reaches 0. With no campsites nothing decrements
        // it, so the database update is never started.
        final AtomicInteger jobsCount = new AtomicInteger(parsedCampsites.size());
        // Now let's fetch files if they don't already exist
        for (final Campsite campsite : parsedCampsites) {
            ArrayList<String> imageUrls = campsite.getImageUrls();
            ArrayList<ImageToDownload> filesToDownload = new ArrayList<>();
            // Ensure if 1 image is out of date, they all are!
            ArrayList<File> localFiles =  new ArrayList<>();
            boolean deleteTheLot = false;
            // limit to 8 photos.
            int fileNbr = 0;
            for (String url : imageUrls) {
                // Only the first 8 URLs are used. Names stay two-digit: fileNbr 7 gives "08",
                // while fileNbr 9 would give "010".
                if (fileNbr<Constants.MAX_IMAGES_PER_CAMPSITE) {
                    // Map this to a filename
                    String urlExt = ".jpg";
                    int urlExtIndex = url.lastIndexOf('.');
                    if (urlExtIndex > 0) {
                        urlExt = url.substring(urlExtIndex);
                    }
                    // The name is parkImage + "/0" + (fileNbr + 1) + extension. For example,
                    // fileNbr 0 with ".jpg" gives "<parkImage>/01.jpg".
                    File fileToSave = getFile(params[0].appFileDir, campsite, fileNbr, urlExt);
                    // This rejects targets that resolve outside the app directory, for example
                    // through ".." in parkImage or in the extension.
                    if (!isInsideDir(params[0].appFileDir, fileToSave)) {
                        Log.e(TAG, "Not downloading " + url + " as its target is outside the app directory.");
                        // This increments here because continue skips the increment below. File
                        // numbers stay tied to the URL's position in the list.
                        fileNbr++;
                        continue;
                    }
                    localFiles.add(fileToSave);
                    // Existing files are still queued. The downloader's fileChecks deletes and
                    // rewrites them.
                    if (!fileToSave.exists()) {
                        // Check if folder(s) exists before saving
                        File parentDir = fileToSave.getParentFile();
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                    } else {
                        // Check if the file is more than 15 days old
                        long lDate = new Date().getTime() - fileToSave.lastModified();
                        if (lDate > 1296000000) { // 15 days - 1000 * 60 * 60 * 24 * 15
                            // One stale file marks the whole set as stale.
                            deleteTheLot = true;
                        }
                        Log.i(TAG, "Not downloading " + url + " as it already exists at: " + fileToSave.getAbsolutePath());
                    }
                    filesToDownload.add(new ImageToDownload(url, fileToSave));
                }
                fileNbr++;
            }
            // Deleted files stay in filesToDownload, so they are fetched again.
            if (deleteTheLot) {
                // Then delete all files associated with this campsite.
                for (File lf : localFiles) {
                    if (BasicImageDownloader.fileExists(lf)) {
                        lf.delete();
                    }
                }
                Log.i(TAG,"Fresh image batch for "+ campsite.getTitle());
            }
            BasicImageDownloader downloader = new BasicImageDownloader(new BasicImageDownloader.OnImageLoaderListener() {
                public void checkComplete() {
                    if (jobsCount.get() <= 0) {
                        startDbUpdateTask(parsedCampsites);
                    }
                }
                @Override
                public void onError(BasicImageDownloader.ImageError error) {
                    Log.e(TAG, "Error downloading/saving files for " + campsite.getTitle() + ".", error);
                    jobsCount.decrementAndGet();
                    checkComplete();
                }

                @Override
                public void onComplete(Integer totalFilesDownloaded) {
                    Log.i(TAG, "Done downloading/saving files [" + totalFilesDownloaded + "] for " + campsite.getTitle()+". Success: "+totalFilesDownloaded);
                    jobsCount.decrementAndGet();
                    checkComplete();
                }
            });
            // download is keyed by title, so two campsites with the same title share one
            // in-progress slot.
            downloader.download(campsite.getTitle(), filesToDownload);
        }
    }
    @NonNull
    private File getFile(File appDir, Campsite campsite, int fileNbr, String urlExt) {
        String fileName = campsite.getParkImage()+"/0"+(fileNbr+1)+urlExt;
        return new File(appDir, fileName);
    }

    private boolean isInsideDir(File appDir, File file) {
        try {
            // A null appDir resolves to the canonical form of the process working directory.
            File base = (appDir != null ? appDir : new File("")).getCanonicalFile();
            String basePath = base.getPath();
            // The trailing separator stops a sibling such as "/data/app2" from matching base
            // "/data/app".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside, so that file is skipped.
            return false;
        }
    }

    /**
     * Starts the database update for the given campsites and reports the result
     * to the listener.
     * @param parsedCampsites
     */
    private void startDbUpdateTask(List<Campsite> parsedCampsites) {
        DbUpdateTask.Params params = new DbUpdateTask.Params();
        params.campsites = parsedCampsites;
        // Not necessary to store it as a member
        new DbUpdateTask(listener.getContext(), new DbUpdateTask.DbUpdatedListener() {
            @Override
            public void onDbUpdatedListener(Integer campsitesUpdated) {
                Log.i(TAG, "Database updated");
                listener.onUpdatedCampsitesListener(campsitesUpdated);
            }
        }).execute(params);
    }

    private List<RssCampsite> parse(String rssPage) throws XmlPullParserException, IOException {
        if (rssPage != null && rssPage.length() > 0) {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser p = parserFactory.newPullParser();
            p.setInput(new StringReader(rssPage));
            // This moves to the first start tag, which readRss requires to be <rss>.
            p.nextTag();
            return readRss(p);
        } else {
            Log.e(TAG, "Attempted to parse empty RSS feed.");
        }
        return null;
    }

    private List<RssCampsite> readRss(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<RssCampsite> campsites = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, null, "rss");
        // Nested elements are consumed by readChannel or skip, so the END_TAG that ends this loop
        // is </rss>.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the channel tag
            if (name.equals("channel")) {
                campsites.addAll(readChannel(parser));
            } else {
                skip(parser);
            }
        }
        return campsites;
    }

    private List<RssCampsite> readChannel(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<RssCampsite> campsites = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, null, "channel");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Looks for the item tag
            if (name.equals("item")) {
                // Each <item> becomes one RssCampsite. Title, link or description stay unset if
                // the item lacks them.
                campsites.add(readCampsite(parser));
            } else {
                skip(parser);
            }
        }

        return campsites;
    }

    // Parses the contents of an {@link #Campsite}
    private RssCampsite readCampsite(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "item");
        RssCampsite campsite = new RssCampsite();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "title":
                    campsite.setTitle(readElement(parser, "title"));
                    break;
                case "link":
                    campsite.setLink(readElement(parser, "link"));
                    break;
                case "description":
                    campsite.setDescription(readElement(parser, "description"));
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return campsite;
    }

    // Processes element tags
    private String readElement(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        String element = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tag);
        return element;
    }
    // Extracts the text value of the current element.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // An empty element yields "" and the parser is already on its END_TAG. Otherwise nextTag
        // moves to the END_TAG, so readElement's require holds either way.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
    // Skips tags the parser isn't interested in.
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts nested start and end tags. The loop stops on the END_TAG that matches the
        // starting tag, leaving the parser there.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Called right after doInBackground() returns. Notifies the listener that the
     * campsite update has started.
     *
     * @param result processed list
     */
    @Override
    protected void onPostExecute(List<RssCampsite> result) {
        if (result != null) {
            Log.i(TAG, "RSS feed onPostExecute, total sites parsed/to update: " + result.size());
            listener.onCampsitesUpdateStartedListener();
        }
    }

    private String getParksRssFeed() throws IOException {
        InputStream in = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(UPDATE_URL).openConnection();
            // Wrap the connection InputStream in a BufferedInputStream
            in = new BufferedInputStream(urlConnection.getInputStream());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Read all the data of the file into the ByteArrayOutputStream
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // The body is always decoded as UTF-8, whatever the response headers say.
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
            // Closing the input stream will trigger connection release
            if (in != null)
                try {
                    in.close();
                } catch (IOException ignore) {}
        }
    }

    /**
     * Callbacks for the campsite update: notified when the update has started and
     * when the database update has finished.
     */
    public interface UpdatedCampsitesListener {
        Context getContext();
        void onCampsitesUpdateStartedListener();
        void onUpdatedCampsitesListener(Integer campsitesUpdated);
    }

    public static class Params {
        /**
         * Only params[0] is read. This is the root under which image files must resolve.
         */
        public File appFileDir;
    }
}
