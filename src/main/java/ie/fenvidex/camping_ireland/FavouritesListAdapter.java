/*
 * Renders a list that mixes county header rows with campsite rows, choosing the layout per row. A
 * row is a header only when its text exactly equals one of a fixed set of county names; every
 * other string is a campsite. Both the favourites screen and the county drill-down supply lists
 * shaped as a county name followed by its titles. Overriding getItemViewType and getViewTypeCount
 * lets ListView recycle a row only into a row of the same kind.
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

/**
 * Adaptor for Favourites list
 */
public class FavouritesListAdapter extends ArrayAdapter<String> {
    /* Define vars */
    private final Context context;
    public ArrayList<String> values;
    LayoutInflater inflater;
    DataBaseHelper myDbHelper;
    FavouritesSectionHeader reloadData;
    /**
     * View type values must lie in 0 to getViewTypeCount() - 1 for ListView's recycler.
     */
    private static final int ROW_HEADER = 0;
    private static final int ROW_CAMPSITE = 1;

    public FavouritesListAdapter(Context context, ArrayList<String> values) {
        super(context, R.layout.favourites_list_view, values);
        this.context = context;
        this.values = values;
        /* get a layout inflater */
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myDbHelper = new DataBaseHelper(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled view always has the layout for this position's type, so only null needs
        // inflating.
        View rowView = convertView;

        /* only inflate the view if it's null */
        if (rowView == null) {
            /* inflate using predefined layout */
            switch (getItemViewType(position)) {
                case ROW_CAMPSITE:
                    rowView = inflater.inflate(R.layout.search_result_list_view, parent, false);
                    break;
                case ROW_HEADER:
                    rowView = inflater.inflate(R.layout.favourites_list_view, parent, false);
                    break;
                default:
                    rowView = inflater.inflate(R.layout.search_result_list_view, parent, false);
                    break;
            }
        }
        /* Get individual views to be updated */
        switch (getItemViewType(position)) {
            case ROW_CAMPSITE:
                TextView campsiteName = (TextView) rowView.findViewById(R.id.textViewCampsiteName);
                /* Update the views with current data */
                campsiteName.setText(values.get(position));
                // Converts dp to pixels for the current screen. At density 2.0, 9 dp becomes 18 px
                // and 4 dp becomes 8 px; the cast drops any fraction.
                int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, context.getResources().getDisplayMetrics());
                int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(leftPadding, topPadding, 0, 0);
                campsiteName.setLayoutParams(params);
                break;
            case ROW_HEADER:
                TextView countyName = (TextView) rowView.findViewById(R.id.textViewFav);
                ImageView imageView = (ImageView) rowView.findViewById(R.id.imageViewCountyColorsFav);
                /* Update the views with current data */
                countyName.setText(values.get(position));
                // Lower-casing only the first letter turns "Kerry" into "kerry", which is looked
                // up as a drawable by name at run time.
                String s = values.get(position);
                /* Update the image colors */
                s = Character.toLowerCase(s.charAt(0)) + (s.length() > 1 ? s.substring(1) : "");
                imageView.setImageResource(context.getResources().getIdentifier(s, "drawable", context.getPackageName()));
                /* Header rows consume their own clicks */
                rowView.setClickable(true);
                break;
            default:
                TextView favName = (TextView) rowView.findViewById(R.id.textViewCampsiteName);
                /* Update the views with current data */
                favName.setText(values.get(position));
                break;
        }
        return rowView;
    }

    @Override
    public int getItemViewType(int row) {
        Boolean isCounty = false;
        String[] counties = { "Antrim","Armagh","Carlow","Cavan","Clare","Cork","Donegal","Down",
                "Dublin","Fermanagh","Galway","Kerry","Kildare","Kilkenny", "Laois","Leitrim","Limerick",
                "Londonderry","Longford","Louth","Mayo","Meath","Monaghan","Offaly","Roscommon",
                "Sligo","Tipperary","Tyrone","Waterford","Westmeath","Wexford","Wicklow" };
        for (String c : counties) {
            // The comparison is case-sensitive: "Cork" is a header, while "cork" or "Cork City" is
            // a campsite row.
            if (values.get(row).equals(c))
                isCounty=true;
        }
        if (isCounty) {
            return ROW_HEADER;
        }
        else
            return ROW_CAMPSITE;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, which is two.
        return 2;
    }
}
