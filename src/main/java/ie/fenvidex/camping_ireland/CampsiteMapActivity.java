/*
 * Hosts a CampsiteMapFragment that shows a single campsite. The title extra is passed in the
 * fragment's arguments together with single_campsite set to true, and the fragment is placed into
 * single_campsite_frame. The transaction runs at once through executePendingTransactions, and
 * after that the content view is set.
 */
package ie.fenvidex.camping_ireland;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class CampsiteMapActivity extends AppCompatActivity {

    String campsitename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        campsitename = getIntent().getStringExtra("title");

        Bundle bundle = new Bundle();
        bundle.putBoolean("single_campsite", true);
        bundle.putString("title", campsitename);
        CampsiteMapFragment frag = new CampsiteMapFragment();
        frag.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.single_campsite_frame, frag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
        setContentView(R.layout.campsite_map_activity);

    }

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling, so pressing back ends the activity
        // instead of only popping the fragment added to the back stack.
        finish();
        super.onBackPressed();
    }

}
