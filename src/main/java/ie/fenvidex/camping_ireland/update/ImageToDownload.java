/*
 * Pairs a remote image URL with the local file it is saved to; both are fixed at construction.
 */
package ie.fenvidex.camping_ireland.update;

import java.io.File;

public class ImageToDownload {
    private final File fileToSave;
    private final String url;

    public ImageToDownload(String url, File fileToSave) {
        this.url = url;
        this.fileToSave = fileToSave;
    }

    public File getFileToSave() {
        return fileToSave;
    }

    public String getUrl() {
        return url;
    }
}
