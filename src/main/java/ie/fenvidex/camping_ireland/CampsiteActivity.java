/*
 * Shows one campsite's detail screen. onCreate reads the campsiteName extra, builds a Campsite
 * from the database, then binds its fields to the views and fills a photo gallery; this order
 * matters because both initView and setupGallery read the loaded Campsite. In onClick, buttons
 * with usable data hand off to other screens or external apps through intents, and the star button
 * toggles and saves the favourite flag. The options menu opens a route screen with the stored
 * coordinates.
 */
package ie.fenvidex.camping_ireland;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CampsiteActivity extends AppCompatActivity implements View.OnClickListener {

    TextView parkName, contactName, pitchNumber, sizeNumber, openTimes;
    Button descButton, webButton, phoneButton, emailButton;
    ImageButton mapButton, starButton;
    ImageView stars;
    Gallery campsiteGallery;

    String campsiteName;
    Campsite campsite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campsite);

        Bundle extras = getIntent().getExtras();
        // campsiteName must match a site title exactly, because Campsite uses it as the lookup key
        // and it is also shown as the heading.
        campsiteName = extras.getString("campsiteName");

        campsite = new Campsite(campsiteName, this);

        initView();
        setupGallery();
    }

    /**
     * Every view must be looked up before initializeTextAndButtons runs, since that method writes
     * to all of these fields.
     */
    private void initView() {

        campsiteGallery = (Gallery) findViewById(R.id.gallery);
        parkName = (TextView) findViewById(R.id.campTitle);
        contactName = (TextView) findViewById(R.id.contactName);
        pitchNumber = (TextView) findViewById(R.id.pitchNumber);
        sizeNumber = (TextView) findViewById(R.id.sizeNumber);
        openTimes = (TextView) findViewById(R.id.openTimes);
        stars = (ImageView) findViewById(R.id.stars);
        descButton = (Button) findViewById(R.id.descriptionButton);
        webButton = (Button) findViewById(R.id.webButton);
        phoneButton = (Button) findViewById(R.id.phoneButton);
        emailButton = (Button) findViewById(R.id.emailButton);
        starButton = (ImageButton) findViewById(R.id.starButton);
        mapButton = (ImageButton) findViewById(R.id.mapButton);

        initializeTextAndButtons();

    }

    private void initializeTextAndButtons() {

        // The heading shows the name passed in the intent, not a database column.
        parkName.setText(campsiteName);
        contactName.setText(campsite.park_contact);
        pitchNumber.setText(campsite.park_num_pitches);
        sizeNumber.setText(campsite.park_size);
        openTimes.setText(campsite.park_open);

        // park_stars holds a drawable resource name such as a grade image. "approved" has no
        // image, and the slot is made invisible, so it keeps its layout space. If getIdentifier
        // finds no drawable it returns 0.
        if (!campsite.park_stars.equalsIgnoreCase("approved")) {
            int resID = getResources().getIdentifier(campsite.park_stars,
                    "drawable", getPackageName());
            stars.setImageResource(resID);
        } else {
            stars.setVisibility(View.INVISIBLE);
        }

        descButton.setOnClickListener(this);

        // A website, phone or email value shorter than two characters counts as missing. Its
        // button is disabled and gets no listener, so onClick never sees it; a one-character value
        // such as a single space disables the button.
        if (campsite.park_website.length() < 2) {
            webButton.setEnabled(false);
        } else {
            webButton.setOnClickListener(this);
        }

        if (campsite.park_phone1.length() < 2) {
            phoneButton.setEnabled(false);
        } else {
            phoneButton.setOnClickListener(this);
        }

        if (campsite.park_email.length() < 2) {
            emailButton.setEnabled(false);
        } else {
            emailButton.setOnClickListener(this);
        }

        // The star background follows the loaded favourite flag, and onClick updates it again
        // after each toggle.
        if (campsite.isFavourite)
            starButton.setBackgroundResource(R.drawable.star_button_highlighted);
        else
            starButton.setBackgroundResource(R.drawable.star_button);
        starButton.setOnClickListener(this);

        mapButton.setOnClickListener(this);


    }

    // Returns true if the image already exists on the device.
    private boolean existsOnInternalStorage(File defaultStorageDir, String filename) {
        // filename may include a subfolder, as setupGallery passes "site/01.jpg", so the path is
        // resolved relative to defaultStorageDir.
        File file = new File(defaultStorageDir, filename);
        return file.exists();
    }

    // Loads a Bitmap from internal device storage or the assets.
    private Bitmap getBitmap(File defaultStorageDir, String site_name, String filename, boolean weHaveImages) throws IOException {
        InputStream is;
        Bitmap bitmap;
        // Both sources use the same site_name/filename layout: park_image "abc" with "02.jpg"
        // gives "abc/02.jpg", either under the files directory or in assets.
        String fileLocation = site_name + "/" + filename;
        if (weHaveImages) {
            String filepath = defaultStorageDir.getAbsolutePath() + "/" + fileLocation;
            // decodeFile returns null for a missing or undecodable file instead of throwing, and
            // setupGallery uses that null as its signal to stop.
            bitmap = BitmapFactory.decodeFile(filepath);
        } else {
            is = getAssets().open(fileLocation);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        return bitmap;
    }

    // Sets up the gallery to display photos for the campsite.
    private void setupGallery() {
        File filesDir = getFilesDir();
        String site_name = this.campsite.park_image;
        String filename = "01.jpg";
        // The choice between internal storage and assets is made once, from 01.jpg alone, so all
        // of a campsite's images come from one source.
        boolean weHaveImages = existsOnInternalStorage(filesDir, site_name + "/" + filename);
        ArrayList<Bitmap> arrayList = new ArrayList<Bitmap>();

        Bitmap bitmap;
        for (int i = 0; i < Constants.MAX_IMAGES_PER_CAMPSITE; i++) {
            try {
                // Names are "0" plus a 1-based index: i = 0 gives "01.jpg" and i = 8 gives
                // "09.jpg". An index of 10 would give "010.jpg", so this pattern holds only while
                // MAX_IMAGES_PER_CAMPSITE is at most 9.
                filename = "0" + (i+1) + ".jpg";
                bitmap = getBitmap(filesDir, site_name, filename, weHaveImages);
                // The first missing image ends the loop, so images must be numbered without gaps;
                // any image after a gap is never loaded.
                if (bitmap == null) break;
                arrayList.add(bitmap);
            } catch (IOException ex) {
                ex.printStackTrace();
                break;
            }
        }
        Bitmap[] result_array = arrayList.toArray(new Bitmap[arrayList.size()]);
        // Adapt the ArrayList of Bitmaps to a gallery.
        ImageAdapter adapter = new ImageAdapter(this, result_array);
        campsiteGallery.setAdapter(adapter);
        campsiteGallery.setHorizontalScrollBarEnabled(true);

    }

    /**
     * Dispatches on the view id. Only buttons that got this listener in initializeTextAndButtons
     * reach here, so disabled web, phone and email buttons never do.
     */
    @Override
    public void onClick(View v) {

        Intent sendIntent;

        switch (v.getId()) {
            case R.id.descriptionButton:
                // The description screen gets its text through extras and does not query the
                // database again.
                sendIntent = new Intent(this, CampsiteWebviewActivity.class);
                sendIntent.putExtra("name", campsiteName);
                sendIntent.putExtra("description", campsite.description);
                sendIntent.putExtra("findus", campsite.findus);
                startActivity(sendIntent);
                break;

            case R.id.webButton:
                // The stored website text is used unchanged as the URI for the view intent.
                sendIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(campsite.park_website));
                startActivity(sendIntent);
                break;

            case R.id.emailButton:
                sendIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type aims the share at email apps. If no app can take it, the
                // resulting exception becomes a toast.
                sendIntent.setType("message/rfc822");
                sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] { campsite.park_email });

                try {
                    startActivity(Intent.createChooser(sendIntent,
                            "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this,
                            "There are no email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.phoneButton:

                try {
                    // ACTION_DIAL only opens the dialler with the number filled in, so no call
                    // permission is needed. A missing dialler is only logged.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + campsite.park_phone1));
                    startActivity(callIntent);

                } catch (ActivityNotFoundException e) {
                    Log.e("dialer", "Call failed", e);
                }

                break;

            case R.id.starButton:

                // toggleFavouriteStatus flips and saves the flag first, so the background and
                // toast below show the new state.
                campsite.toggleFavouriteStatus();

                if (campsite.isFavourite) {
                    starButton.setBackgroundResource(R.drawable.star_button_highlighted);
                    Toast.makeText(this, "Campsite added to your favourites.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    starButton.setBackgroundResource(R.drawable.star_button);
                    Toast.makeText(this, "Campsite removed from your favourites.",
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.mapButton:
                // Only the title is passed, and the map screen looks up the coordinates itself.
                Intent mapIntent = new Intent(this, CampsiteMapActivity.class);
                mapIntent.putExtra("title", campsiteName);
                startActivity(mapIntent);
                break;

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater blowup = getMenuInflater();
        // Clearing first keeps items from being added twice if the menu is built again.
        menu.clear();
        blowup.inflate(R.menu.campsite_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_route:
                Intent routeIntent = new Intent(this, RouteWebViewActivity.class);
                // Latitude and longitude are passed as strings, and they are null when the site
                // has no usable park_googlemap value.
                routeIntent.putExtra("lat", campsite.latitude);
                routeIntent.putExtra("lon", campsite.longitude);
                startActivity(routeIntent);
                return true;
            // Returning false leaves any other item to the default handling.
            default: return false;
        }
    }


}
