/*
 * Supplies a Gallery with one full-width image view per bitmap in the array given at construction.
 * Each view is drawn on the background resource read from the Gallery1 styled attributes.
 */
package ie.fenvidex.camping_ireland;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
	/** The parent context */
	private Context mContext;
	/** Aarray of images */
	private Bitmap[] mImages;

	int mGalleryItemBackground;

	public ImageAdapter(Context c, Bitmap[] results) {
		// Keep reference to parent context
		mContext = c;
		mImages = results;
		// Get the gallery item background
		TypedArray a = mContext.obtainStyledAttributes(R.styleable.Gallery1);
		// Reads the first attribute of the Gallery1 styleable as a resource id, defaulting to 0 if
		// it is unset. The TypedArray must be recycled once read.
		mGalleryItemBackground = a.getResourceId(0, 0);
		a.recycle();
	}

	public int getCount() {
		return mImages.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int iWidth;
		int iHeight;
		WindowManager winmgr = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = winmgr.getDefaultDisplay();
		iWidth = d.getWidth();

		// The integer division happens before rounding, so a 1080-pixel width gives 720 and a
		// 1000-pixel width gives 666.
		iHeight = Math.round(iWidth * 2 / 3);

		// This is our little ImageView
		ImageView piece = new ImageView(mContext);
		// A new view is made on each call; convertView is not reused.
		piece.setImageBitmap(mImages[position]);
		piece.setLayoutParams(new Gallery.LayoutParams(iWidth, iHeight));
		piece.setScaleType(ImageView.ScaleType.FIT_XY);
		piece.setBackgroundResource(mGalleryItemBackground);
		return piece;
	}
}
