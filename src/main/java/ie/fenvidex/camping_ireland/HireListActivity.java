/*
 * Shows the sites that offer mobile-home hire as one list, grouped under county header rows, and
 * opens a site's details when it is tapped. getHireSites takes the header-and-title list that
 * HireSectionHeader builds from the database, adjusts a few entries and hands the list to
 * HireListAdapter. onItemClick opens CampsiteActivity with the tapped name unless the row is a
 * county header or the Achill Seal Caves entry.
 */
package ie.fenvidex.camping_ireland;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class HireListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ArrayList<String> hireArrayList;
    private HireListAdapter hireListAdapter;
    private HireSectionHeader hireFromDb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hirelistactivity);
        // Must run after setContentView, because it looks up the ListView in that layout.
        getHireSites();
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.mobile_header));

    }

    private void getHireSites() {
        hireFromDb = new HireSectionHeader(HireListActivity.this);
        hireArrayList = hireFromDb.hireTitle;
        // replacing 'knock caravan & camping park' in the list; its click is ignored below.

        for(int i = 0; i < hireArrayList.size(); i++){
            // Removing and then inserting at the same index keeps the list length. The loop index
            // stays valid and the entry keeps its place under its county header.
            if(hireArrayList.get(i).equalsIgnoreCase("knock caravan & camping park")){
                hireArrayList.remove(i);
                hireArrayList.add(i, "Achill Seal Caves");
            }
        }
        // These are appended after the database rows. Waterford is in the adapter's county array,
        // so it is drawn as a header, and Dunmore East Holiday Park shows as a campsite row under
        // it at the end.
        hireArrayList.add("Waterford");
        hireArrayList.add("Dunmore East Holiday Park");
        hireListAdapter = new HireListAdapter(HireListActivity.this, hireArrayList);
        listView = (ListView) findViewById(R.id.hirelistactivity_listview);
        listView.setAdapter(hireListAdapter);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Get the item that was clicked
        String item = hireListAdapter.getItem(position);
        Log.e("BAZ", "campsite name: " + item);

        String[] counties = {"Antrim", "Armagh", "Carlow", "Cavan",
                "Clare", "Cork", "Donegal", "Down", "Dublin", "Fermanagh",
                "Galway", "Kerry", "Kildare", "Kilkenny", "Laois", "Leitrim",
                "Limerick", "Londonderry", "Longford", "Louth", "Mayo",
                "Meath", "Monaghan", "Offaly", "Roscommon", "Sligo",
                "Tipperary", "Tyrone", "Waterford", "Westmeath", "Wexford",
                "Wicklow"};

        // The match is exact against the same county names HireListAdapter uses for header rows,
        // so tapping a header opens nothing.
        Boolean found = false;
        for (String i : counties) {
            if (item.equals(i)) {
                found = true;
            }
        }
        if (!found && !hireArrayList.get(position).equalsIgnoreCase("Achill Seal Caves")) {
            Intent intent = new Intent(this, CampsiteActivity.class);
            intent.putExtra("campsiteName", item);
            startActivity(intent);
        }


    }

    @Override
    public void onBackPressed() {
        {
            super.onBackPressed();

        }
    }
}
