/*
 * Fills a gallery with the thumbnails in mThumbIds through ImageAdapter and, whenever the
 * gallery's selection changes, shows the drawable at the same index of mPageIds in the image
 * switcher, whose image views come from makeView. The switcher's factory is set before the gallery
 * gets its adapter and listener, so its views exist by the time the first selection sets a
 * picture.
 */
package si.valnerex.stampworldapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * Help screen: the help pages' pictures in a gallery; picking one shows that page, in its big
 * picture where there is one, below the gallery.
 */
public class HelpMain extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

	private Integer[] mThumbIds = { R.drawable.helpmain2, R.drawable.helpmain3, R.drawable.helpmain4,
			R.drawable.helpmain5, R.drawable.helpmain6, R.drawable.helpmain7, R.drawable.helpmain8,
			R.drawable.help_text001, R.drawable.help_text002, R.drawable.help_text003,
			R.drawable.help_text004, R.drawable.help_text005 };
	/**
	 * Parallel to mThumbIds: one position indexes both, so the two arrays must keep the same
	 * length and order. Where no bigger picture exists the thumbnail itself is listed, as for
	 * helpmain4 to helpmain8.
	 */
	private Integer[] mPageIds = { R.drawable.helpmain2big, R.drawable.helpmain3big, R.drawable.helpmain4,
			R.drawable.helpmain5, R.drawable.helpmain6, R.drawable.helpmain7, R.drawable.helpmain8,
			R.drawable.help_text001a, R.drawable.help_text002a, R.drawable.help_text003a,
			R.drawable.help_text004a, R.drawable.help_text005a };

	private ImageSwitcher mSwitcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpmain);

		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher1);
		mSwitcher.setFactory(this);

		Gallery g = (Gallery) findViewById(R.id.gallery1);
		g.setAdapter(new ImageAdapter(this));
		g.setOnItemSelectedListener(this);
	}

	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		mSwitcher.setImageResource(mPageIds[position]);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * ImageSwitcher calls this for each of its two child views; the width fills the switcher and
	 * the height follows the picture, kept in proportion by setAdjustViewBounds.
	 */
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setAdjustViewBounds(true);
		i.setLayoutParams(new ImageSwitcher.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return i;
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		int mGalleryItemBackground;

		public ImageAdapter(Context c) {
			mContext = c;
			// Reads the enclosing activity's theme; a theme without galleryItemBackground gives 0,
			// and the array is recycled at once since only the id is kept.
			TypedArray a = obtainStyledAttributes(R.styleable.GalleryTheme);
			mGalleryItemBackground = a.getResourceId(R.styleable.GalleryTheme_android_galleryItemBackground, 0);
			a.recycle();
		}

		public int getCount() {
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return mThumbIds[position];
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built for every position and convertView is ignored.
			ImageView i = new ImageView(mContext);
			i.setImageResource(mThumbIds[position]);
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}
	}
}
