/*
 * Downloads a list of images for one campsite on AsyncTask's thread pool, writes each URL's
 * response body to its target file, and reports back through an OnImageLoaderListener. download
 * first refuses a second run for a title that is still in progress, using a shared set. It then
 * runs one task that loops over the files, and fileChecks prepares each target before its bytes
 * are copied. The task ends in onPostExecute, which passes the count of fully written files to
 * onComplete, or, once a failure cancels it, in onCancelled, which passes the stored ImageError to
 * onError.
 */
package ie.fenvidex.camping_ireland.update;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class provides the base image downloading functionality.
 */
public class BasicImageDownloader {

    /**
     * Titles passed to download whose task has not yet reached onPostExecute or onCancelled; an
     * entry is added in onPreExecute and removed in whichever of those two runs.
     */
    private Set<String> mUrlsInProgress = new HashSet<>();
    private final String TAG = getClass().getSimpleName();
    private OnImageLoaderListener mImageLoaderListener;

    public BasicImageDownloader(@NonNull OnImageLoaderListener listener) {
        this.mImageLoaderListener = listener;
    }

    /**
     * The guard is keyed on campsiteTitle, not on any URL, so a repeat call for a busy title
     * returns at once with no listener callback. downloadCount is atomic because it is updated in
     * doInBackground and read again in onPostExecute on another thread.
     */
    public void download(@NonNull final String campsiteTitle, @NonNull final ArrayList<ImageToDownload> filesToDownload) {
        // Used to hold number of successfully downloads.
        final AtomicInteger downloadCount = new AtomicInteger(0);
        if (mUrlsInProgress.contains(campsiteTitle)) {
            Log.w(TAG, "a download for this url is already running, " + "no further download will be started");
            return;
        }
        Log.i(TAG, "Going to download [" + filesToDownload.size() + "] images for: [" + campsiteTitle + "]");
        new AsyncTask<Void, Integer, Integer>() {
            // Set by a failure in doInBackground just before cancel(true), so onCancelled can hand
            // it to the listener.
            private ImageError error;
            @Override
            protected void onPreExecute() {
                mUrlsInProgress.add(campsiteTitle);
                Log.d(TAG, "Starting download, if required.");
            }
            @Override
            protected void onCancelled() {
                mUrlsInProgress.remove(campsiteTitle);
                mImageLoaderListener.onError(error);
            }
            @Override
            protected Integer doInBackground(Void... params) {
                // An empty list skips the loop and still returns 0, so the listener gets
                // onComplete(0).
                if (filesToDownload.size() > 0) {
                    // The loop does not check isCancelled, so after a failure it keeps attempting
                    // the remaining files, although the run will still end in onCancelled.
                    for (ImageToDownload fileToDownload : filesToDownload) {
                        InputStream inputStream = null;
                        HttpURLConnection urlConnection = null;
                        FileOutputStream fileOutput = null;
                        File fileToSave = fileToDownload.getFileToSave();
                        String url = fileToDownload.getUrl();
                        try {
                            urlConnection = (HttpURLConnection) new URL(url).
                                    openConnection();
                            // The response stream is obtained before fileChecks, so a network
                            // failure here reaches the outer catch without touching the target
                            // file.
                            inputStream = urlConnection.getInputStream();
                            // fileChecks reports its own errors but does not cancel the task; this
                            // file is skipped, the count is not raised and the loop moves on.
                            if (!fileChecks(fileToSave)) {
                                Log.e(TAG, "Not downloading: " + url + " as checks failed.");
                            } else {
                                try {
                                    fileOutput = new FileOutputStream(fileToSave);
                                    // Copies in 1024-byte chunks until read returns -1; for
                                    // example, a 2500-byte body is written as 1024, 1024 and 452
                                    // bytes.
                                    byte[] byteBuffer = new byte[1024];
                                    while (true) {
                                        int read = inputStream.read(byteBuffer);
                                        if (read == -1) {
                                            break;
                                        }
                                        fileOutput.write(byteBuffer, 0, read);
                                    }
                                    // Raised only after the whole body has been written, so a
                                    // partial write is never counted.
                                    downloadCount.addAndGet(1);
                                    Log.i(TAG, "Just wrote to file: " + fileToSave.getAbsolutePath());
                                } catch (IOException e) {
                                    error = new ImageError(e).setErrorCode(ImageError.ERROR_GENERAL_EXCEPTION);
                                    cancel(true);
                                } finally {
                                    if (fileOutput != null) {
                                        try {
                                            fileOutput.flush();
                                            fileOutput.close();
                                        } catch (IOException e) {
                                            Log.e("writeToDisk", "Error parsing RSS feed", e);
                                        }
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // Once the task is cancelled, a later failure reaching this catch
                            // neither replaces error nor logs.
                            if (!isCancelled()) {
                                error = new ImageError(e).setErrorCode(ImageError.ERROR_GENERAL_EXCEPTION);
                                Log.e(TAG, "Error downloading image: " + url, e);
                                cancel(true);
                            }
                        } finally {
                            try {
                                // Runs for every file, whether it was written, skipped or failed,
                                // so each connection and stream is released before the next
                                // iteration.
                                if (urlConnection != null)
                                    urlConnection.disconnect();
                                // Closing the input stream will trigger connection release
                                if (inputStream != null)
                                    inputStream.close();
                            } catch (Exception e) {
                                Log.e(TAG, "Error downloading image: " + url, e);
                            }
                        }
                    }
                }
                else {
                    if (campsiteTitle.contains("Woodlands Park")) {
                        Log.i(TAG, "Xxxxxx: "+campsiteTitle);
                    }
                    Log.d(TAG, "Not downloading any files for [" + campsiteTitle + "].");
                }
                // The returned value reaches onPostExecute as result.
                return downloadCount.get();
            }
            @Override
            protected void onPostExecute(Integer result) {
                // Removing the title before calling onComplete lets the listener start another
                // download for the same campsite from inside that callback.
                mUrlsInProgress.remove(campsiteTitle);
                Log.i(TAG, "Downloads [" + downloadCount.get() + "] complete for: [" + campsiteTitle+"].");
				mImageLoaderListener.onComplete(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Do some checks before downloading the image.
     * @param fileToSave file to save
     * @return true if all checks are ok, false otherwise.
     */
    private boolean fileChecks(@NonNull File fileToSave) {
        // Every check runs even after an earlier one fails, and each failure sends its own
        // onError. One file can therefore produce several onError calls, and they run on the
        // background thread because fileChecks is called from doInBackground.
        boolean hasErrors = false;

        if (fileToSave.isDirectory()) {
            mImageLoaderListener.onError(new ImageError("the specified path points to a directory, " + "should be a file").setErrorCode(ImageError.ERROR_IS_DIRECTORY));
            hasErrors = true;
        }

        // The existing file is removed so that createNewFile below can succeed, since that call
        // returns false when the file is still there.
        if (fileToSave.exists()) {
            if (!fileToSave.delete()) {
                mImageLoaderListener.onError(new ImageError("could not delete existing file, " + "most likely the write permission was denied").setErrorCode(ImageError.ERROR_PERMISSION_DENIED));
                hasErrors = true;
            }
        }

        // recursively create all needed dirs
        File parentFile = fileToSave.getParentFile();
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                mImageLoaderListener.onError(new ImageError("could not create parent directory for: " + fileToSave.getAbsolutePath()).setErrorCode(ImageError.ERROR_PERMISSION_DENIED));
                hasErrors = true;
            }
        }

        try {
            // Leaves an empty file in place, which the output stream in download then overwrites.
            if (!fileToSave.createNewFile()) {
                mImageLoaderListener.onError(new ImageError("could not create file").setErrorCode(ImageError.ERROR_PERMISSION_DENIED));
                hasErrors = true;
            }
        } catch (IOException e) {
            mImageLoaderListener.onError(new ImageError(e).setErrorCode(ImageError.ERROR_GENERAL_EXCEPTION));
            hasErrors = true;
        }
        return !hasErrors;
    }

    public static boolean fileExists(@NonNull File fileToCheck) {
        return fileToCheck.exists();
    }

    /**
     * Each started download ends with either onComplete or onError from the task, but fileChecks
     * can call onError earlier in the same run, so a listener may see several onError calls
     * followed by onComplete.
     */
    public interface OnImageLoaderListener {
        void onError(ImageError error);

        void onComplete(Integer totalFilesDownloaded);
    }

    /**
     * The error code defaults to 0, the value of ERROR_INVALID_FILE, unless setErrorCode is
     * called.
     */
    public static final class ImageError extends Throwable {
        public static final int ERROR_GENERAL_EXCEPTION = -1,
                ERROR_INVALID_FILE = 0,
                ERROR_DECODE_FAILED = 1,
                ERROR_FILE_EXISTS = 2,
                ERROR_PERMISSION_DENIED = 3,
                ERROR_IS_DIRECTORY = 4;

        private int errorCode;

        public ImageError(@NonNull String message) {
            super(message);
        }

        /**
         * Copies the wrapped throwable's message, cause and stack trace rather than keeping that
         * throwable itself as the cause.
         */
        public ImageError(@NonNull Throwable error) {
            super(error.getMessage(), error.getCause());
            this.setStackTrace(error.getStackTrace());
        }

        /**
         * Returns this so a code can be chained onto construction, as every caller in download and
         * fileChecks does.
         */
        public ImageError setErrorCode(int code) {
            this.errorCode = code;
            return this;
        }

        public int getErrorCode() {
            return errorCode;
        }

    }

}
