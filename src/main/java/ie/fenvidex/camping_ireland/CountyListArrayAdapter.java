package ie.fenvidex.camping_ireland;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Custom adapter for showing list of counties
 */
public class CountyListArrayAdapter extends ArrayAdapter<String> {
    /* Define vars */
	private final Context context;
	/**
	 * Kept alongside the superclass copy so getView can index names by position directly.
	 */
	private final String[] values;
    LayoutInflater inflater;

    public CountyListArrayAdapter(Context context, String[] values) {
		super(context, R.layout.county_list_view, values);
		this.context = context;
		this.values = values;
        /* get a layout inflater */
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Reuses convertView when given; each row shows the county name and a drawable looked up by
	 * that name.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        /* only inflate the view if it's null */
        if (convertView == null) {
            /* inflate using predefined layout */
            convertView = inflater.inflate(R.layout.county_list_view, parent,
                    false);
        }

		/* get individual views to be updated */
		TextView textView = (TextView) convertView.findViewById(R.id.textViewCountyName);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewCountyColors);

		/* Update the views with current data */
		textView.setText(values[position]);
        String s = values[position];

        /* put images in drawables with name as 'dublin.png or galway.png etc' */
        s = Character.toLowerCase(s.charAt(0)) + (s.length() > 1 ? s.substring(1) : "");
		// getIdentifier returns 0 when no drawable of that name exists.
		imageView.setImageResource(context.getResources().getIdentifier(s, "drawable", context.getPackageName()));
		return convertView;
	}
}
