/*
 * Exposes stopIndicator to a WebView's JavaScript, so page script can dismiss the progress dialog
 * passed in.
 */
package ie.fenvidex.camping_ireland;

import android.app.ProgressDialog;

public class JavascriptInterface {
    
    ProgressDialog mDialog;

    JavascriptInterface(ProgressDialog pd) {
        mDialog = pd;

    }
    
    @android.webkit.JavascriptInterface
    public void stopIndicator() {
    	mDialog.dismiss();
    }
}
