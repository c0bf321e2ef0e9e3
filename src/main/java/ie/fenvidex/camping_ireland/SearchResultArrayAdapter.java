/*
 * Puts each title into the textViewCampsiteName view of one search_result_list_view row, in array
 * order.
 */
package ie.fenvidex.camping_ireland;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows campsite titles, one search_result_list_view row each.
 */
public class SearchResultArrayAdapter extends ArrayAdapter<String> {

    public SearchResultArrayAdapter(Context context, String[] values) {
        // Because it is built from an array, the adapter's list has a fixed size, so add and
        // remove throw.
        super(context, R.layout.search_result_list_view, R.id.textViewCampsiteName, values);
    }
}
