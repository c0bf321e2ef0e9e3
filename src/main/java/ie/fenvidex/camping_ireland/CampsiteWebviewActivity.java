/*
 * Shows one campsite's details by building an HTML page from three strings in the launching intent
 * and loading it into the WebView. The intent supplies the name, the description and the
 * directions. The name goes into the heading. The description is inserted as raw markup after the
 * heading block. The directions become an optional section. The page links its stylesheet by a
 * relative path, which resolves against the raw resource folder given as the base URL.
 */
package ie.fenvidex.camping_ireland;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * This activity shows a particular campsites description using an embedded Webview.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CampsiteWebviewActivity extends AppCompatActivity {
    /* Define vars */
    WebView campsiteWebview;
    String park_description;
    String campsiteName;
    String findus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get campsite name from intent and misc details
        Intent intent = getIntent();
        park_description = intent.getStringExtra("description");
        campsiteName = intent.getStringExtra("name");
        findus = intent.getStringExtra("findus");
        setContentView(R.layout.campsite_webview);
        //build html string for webview
        String summary = "<!DOCTYPE html><html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"/><link href=\"campsite.css\" rel=\"stylesheet\" type=\"text/css\" /><title></title></head><body><div id=\"fink_wrapper\"><div id=\"heading\"><h1>" + campsiteName + "</h1></div><div id=\"content\"></div>";
        String findUsSection;
        // A directions extra of exactly one space means there are no directions, so the "How to
        // find us" heading is left out and a single space is written in its place.
        if (!findus.equalsIgnoreCase(" "))
            findUsSection = "<h3>How to find us</h3><p>" + findus + "</p>";
        else
            findUsSection = " ";
        String end ="<br /></div></body></html>";
        String composite = summary + park_description + findUsSection + end;

        // JavaScript is enabled before the page loads. Inside the layout's scroll area, the scroll
        // bar is drawn over the content rather than taking up width beside it.
        campsiteWebview = (WebView) findViewById(R.id.webView1);
        campsiteWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = campsiteWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //load html string into webview
        campsiteWebview.loadDataWithBaseURL("file:///android_res/raw/", composite, "text/html", "utf-8", null);
    }
}
