/*
 * Shows the user's favourite campsites grouped under county headers. The list is rebuilt from the
 * database when the view is created and again on every resume. Each rebuild makes a new
 * FavouritesSectionHeader, which queries in its constructor, and a new adapter. A long press asks
 * for confirmation, clears the favourite and rebuilds the list. A tap opens the campsite unless
 * the tapped row is a county header.
 */
package ie.fenvidex.camping_ireland;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Fragment to display favourites
 */
public class FavouritesFragment extends Fragment implements AdapterView.OnItemClickListener{
    /* Define vars */
    FavouritesListAdapter favouritesListAdapter;
    /**
     * Replaced on every rebuild; the long-press dialog calls removeCampsite on whichever instance
     * is current when OK is pressed.
     */
    FavouritesSectionHeader favsFromDb;
    ListView listview;
    ArrayList<String> favsArrayList;

    /* Called when user comes back onto this fragment */
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume reflects favourites changed while another screen was in front.
        getFavourites();
    }

    /* Get favourites from db and try and populate view with them */
    private void getFavourites() {
        // The constructor runs the database query, so the returned list already interleaves county
        // headers with titles.
        favsFromDb = new FavouritesSectionHeader(getActivity());
        favsArrayList = favsFromDb.favsTitle;
        TextView noFavs = (TextView) getView().findViewById(R.id.noFavs);

        // An empty list shows the noFavs message; the empty adapter is still set so old rows
        // disappear.
        if (favsArrayList.size() == 0) {
            noFavs.setVisibility(TextView.VISIBLE);
        } else {
            noFavs.setVisibility(TextView.GONE);
        }
        favouritesListAdapter = new FavouritesListAdapter(getActivity(), favsArrayList);
        listview = (ListView) getView().findViewById(R.id.favourites_listview);
        listview.setAdapter(favouritesListAdapter);
        listview.setOnItemClickListener(this);
    }

    /* Hide favourite message */
    public void hasFav() {
        View root = getView();
        TextView favs = (TextView) root.findViewById(R.id.noFavs);
        favs.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favourites_main_list_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // getFavourites must run before the long-click setup because it assigns listview. On first
        // display it runs twice, here and again in onResume.
        getFavourites();
        listview.setLongClickable(true);
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
                // The name is read from the pressed row's displayed text rather than from the
                // adapter's list.
                final String campsiteName = (String) ((TextView) view.findViewById(R.id.textViewCampsiteName)).getText();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(" Remove this favourite?");
                alertDialogBuilder.setMessage(campsiteName);
                alertDialogBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // removeCampsite clears the flag and reloads its own list;
                                // getFavourites then builds a fresh loader and adapter to
                                // redisplay it.
                                favsFromDb.removeCampsite(campsiteName);
                                getFavourites();
                            }
                        });

                alertDialogBuilder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                alertDialogBuilder.show();
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    /* Handle click events on favourites */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /* what campsite was selected */
        String selectedItem = (String) favouritesListAdapter.getItem(position);
        // Matching is exact against the same county names the adapter uses for headers, so header
        // taps do nothing.
        Boolean isCounty = false;
        String[] counties = { "Antrim","Armagh","Carlow","Cavan","Clare","Cork","Donegal","Down",
                "Dublin","Fermanagh","Galway","Kerry","Kildare","Kilkenny", "Laois","Leitrim","Limerick",
                "Londonderry","Longford","Louth","Mayo","Meath","Monaghan","Offaly","Roscommon",
                "Sligo","Tipperary","Tyrone","Waterford","Westmeath","Wexford","Wicklow" };
        for (String c : counties) {
            if (selectedItem.equals(c))
                isCounty=true;
        }
        if (!isCounty) {
            Intent i = new Intent(getActivity(), CampsiteActivity.class);
            i.putExtra("campsiteName", selectedItem);
            startActivity(i);
        }
    }
}
