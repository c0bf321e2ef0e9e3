/*
 * Turns a flat list of strings into a list whose rows are either county headers or campsite names.
 * getItemViewType decides the row kind by an exact match against a fixed array of county names.
 * getViewTypeCount tells the ListView there are two kinds, so recycled views come back with the
 * matching layout. getView inflates a layout only when it has no view to reuse, then fills it:
 * headers get the county name and a drawable looked up by name, and campsite rows get the name
 * with set margins.
 */
package ie.fenvidex.camping_ireland;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class HireListAdapter extends ArrayAdapter<String> {

    private final Context context;
    /**
     * Holds the list passed in by the caller; getView and getItemViewType index into it by row
     * position.
     */
    public ArrayList<String> values;

    private static final int ROW_HEADER = 0;


    LayoutInflater inflater;
    DataBaseHelper myDbHelper;
    FavouritesSectionHeader reloadData;

    private static final int ROW_CAMPSITE = 1;


    public HireListAdapter(Context context, ArrayList<String> arrayList) {
        super(context, R.layout.favourites_list_view, arrayList);

        this.context = context;
        this.values = arrayList;


        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myDbHelper = new DataBaseHelper(context);


    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Inflation happens only for a fresh row. A recycled view already has the layout of its
        // type, because the ListView reuses views per view type.
        if (view == null) {
            final int type = getItemViewType(position);

            switch (type) {
                case ROW_HEADER: {
                    view = inflater.inflate(R.layout.favourites_list_view,
                            parent, false);
                    break;

                }
                case ROW_CAMPSITE: {

                    view = inflater.inflate(R.layout.search_result_list_view,
                            parent, false);
                    break;


                }


                default:

                    view = inflater.inflate(R.layout.search_result_list_view, parent,
                            false);
                    break;
            }
        }

        switch (getItemViewType(position)) {

            case ROW_HEADER: {
                TextView countyNameTextView = (TextView) view.findViewById(R.id.textViewFav);
                ImageView countyImageColors = (ImageView) view.findViewById(R.id.imageViewCountyColorsFav);
                countyNameTextView.setText(values.get(position));
                String countyName = values.get(position);
                StringBuilder s = new StringBuilder();
                // Builds the drawable name by lower-casing only the first letter, e.g. "Cork"
                // gives "cork" and "Kilkenny" gives "kilkenny". getIdentifier then looks up a
                // drawable of that name in the app's package.
                s.append(Character.toLowerCase(countyName.charAt(0)));
                s.append(countyName.length() > 1 ? countyName.substring(1) : "");
                String imageName = s.toString();
                countyImageColors.setImageResource(context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()));
                view.setClickable(true);

                break;
            }

            case ROW_CAMPSITE: {
                TextView campsiteName = (TextView) view.findViewById(R.id.textViewCampsiteName);
                campsiteName.setText(values.get(position));
                int sidePaddingDp = 9;
                // Converts dp to pixels for the screen density. For example, at density 2.0 the
                // 9dp side margin becomes 18px and the 4dp top margin becomes 8px.
                int sidePaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sidePaddingDp, context.getResources().getDisplayMetrics());

                int toppaddingDp = 4;
                int topPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toppaddingDp, context.getResources().getDisplayMetrics());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(sidePaddingPx, topPaddingPx, 0, 0);
                // The params are set on every bind, not only on inflation, so recycled rows keep
                // the margins too.
                campsiteName.setLayoutParams(lp);
                break;

            }


            default: {
                TextView campsiteName = (TextView) view.findViewById(R.id.textViewCampsiteName);
                campsiteName.setText(values.get(position));
                break;
            }


        }


        return view;
    }


    @Override
    public int getItemViewType(int position) {

        // Matching is exact and case-sensitive, so a name in a different case or with extra spaces
        // counts as a campsite row.
        String[] counties = {"Antrim", "Armagh", "Carlow", "Cavan",
                "Clare", "Cork", "Donegal", "Down", "Dublin", "Fermanagh",
                "Galway", "Kerry", "Kildare", "Kilkenny", "Laois", "Leitrim",
                "Limerick", "Londonderry", "Longford", "Louth", "Mayo",
                "Meath", "Monaghan", "Offaly", "Roscommon", "Sligo",
                "Tipperary", "Tyrone", "Waterford", "Westmeath", "Wexford",
                "Wicklow"};

        Boolean found = false;
        for (String i : counties) {
            if (values.get(position).equals(i)) {
                found = true;
            }
        }

        if (found == true) {
            return ROW_HEADER;
        }

        return ROW_CAMPSITE;

    }

    @Override
    public int getViewTypeCount() {
        // county header rows and campsite rows
        return 2;
    }


}
