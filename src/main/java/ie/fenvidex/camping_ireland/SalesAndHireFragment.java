/*
 * Inflates the Sales tab's layout and makes the fragment itself the hire button's click listener,
 * so a tap starts HireListActivity.
 */
package ie.fenvidex.camping_ireland;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The Sales tab: one button that opens the list of mobile-home hire sites.
 */
public class SalesAndHireFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sales_and_hire, container, false);
        // Only the hire button is given this listener, so onClick does not need to check which
        // view was tapped.
        view.findViewById(R.id.hireButton).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The intent names HireListActivity as its component and carries no extras.
        startActivity(new Intent(getActivity(), HireListActivity.class));
    }
}
