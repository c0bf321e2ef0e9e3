package ie.fenvidex.camping_ireland;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the bundled about_us.html from res/raw through the android_res file URL.
 */
public class AboutUsActivity extends AppCompatActivity {

    private WebView webview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);

        webview = (WebView)findViewById(R.id.about_us_webview);
        webview.loadUrl("file:///android_res/raw/about_us.html");

    }
}
