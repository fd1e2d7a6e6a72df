/*
 * Fetches on a worker thread the body colours the server lists for the chosen body and, back on
 * the main thread, shows them in one gallery; a second gallery offers the fixed ink colours.
 * Selecting in either gallery updates sBodyColor or sInkColor and its label. Because finish is
 * overridden to report RESULT_CANCELED, the Back button and the system back key both cancel, while
 * OK sets RESULT_OK and leaves through quit, which skips that override.
 */
package si.valnerex.stampworldapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/**
 * Lets the user pick the body colour the server offers for the chosen body and the ink colour.
 * OK returns stampdata, bodycolor and inkcolor; any other exit reports RESULT_CANCELED with the
 * incoming intent, whose manu and shape lead the caller back to the bodies.
 */
public class StampExtra extends Activity {

	/**
	 * Parallel to inksImage, so an ink-gallery position picks the code; the order differs from
	 * StampDesigner's INKS, which looks codes up by value.
	 */
	static public String inks[] = { "bk", "bl", "dg", "gr", "pr", "rd" };
	static public Integer[] inksImage = { R.drawable.ink_black, R.drawable.ink_blue, R.drawable.ink_dark_green, R.drawable.ink_green, R.drawable.ink_purple, R.drawable.ink_red };

	Intent iOwner;
	/**
	 * Filled on the worker thread; the gallery gets its adapter, and so its selections, only after
	 * the loop has filled both lists.
	 */
	ArrayList<String> aBodyColors = new ArrayList<String>();
	ArrayList<Integer> aBodyImages = new ArrayList<Integer>();
	/**
	 * Stays "" when the server lists no colour, and OK then returns it as such.
	 */
	String sBodyColor = "";
	String sInkColor = inks[0];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stampextra);

		iOwner = getIntent();
		((TextView) findViewById(R.id.tStampData)).setText(iOwner.getStringExtra("stampdata"));

		String sDbgParam = "";
		// The debug and state extras must be present; an empty state adds no parameter.
		if (iOwner.getStringExtra("debug").equals("true")) {
			sDbgParam = "dbg=t&";
			int resID = getResources().getIdentifier("background2debug", "drawable", "si.valnerex.stampworldapp");
			LinearLayout layoutbck = (LinearLayout) findViewById(R.id.LinearLayout01);
			layoutbck.setBackgroundResource(resID);
		}
		String sState = iOwner.getStringExtra("state");
		if (!sState.equals("")) sDbgParam += "state=" + sState + "&";
		// E.g. debug "true", state "CA" and body "Trodat Printy 4912" give
		// "dbg=t&state=CA&body=Trodat_Printy_4912"; only spaces are replaced.
		final String sQuery = sDbgParam + "body=" + iOwner.getStringExtra("stampobj_body").replaceAll(" ", "_");
		final Gallery bodyGallery = (Gallery) findViewById(R.id.bodyGallery);
		// the server is read off the main thread; the body colours are shown in it once they are in
		new Thread() { public void run() {
		try {
			// each "<stampnest>code;drawable" line is one body colour and its picture
			URL url = new URL(iOwner.getStringExtra("stampserver") + "stampworld_c.php?" + sQuery);
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			String sLine;
			while ((sLine = in.readLine()) != null) {
				if (sLine.startsWith("<stampnest>")) {
					// 11 is the length of "<stampnest>"; e.g. "<stampnest>bl;body_bl" gives code
					// "bl" and the id of drawable body_bl, or 0 when none is found. Every such
					// line must contain ';'.
					String res = sLine.substring(11);
					aBodyColors.add(res.substring(0, res.indexOf(";")));
					aBodyImages.add(getResources().getIdentifier(res.substring(res.indexOf(";") + 1), "drawable", "si.valnerex.stampworldapp"));
				}
			}
			in.close();
		} catch (IOException e) {
			// Toasts must be shown on the main thread; colours read before the error are still
			// shown below.
			runOnUiThread(new Runnable() { public void run() { Toast.makeText(StampExtra.this, "err2", Toast.LENGTH_SHORT).show(); } });
			e.printStackTrace();
		}
		runOnUiThread(new Runnable() { public void run() {
			// The first colour is the default, matching the gallery's initial selection.
			if (aBodyColors.size() > 0) sBodyColor = aBodyColors.get(0);
			bodyGallery.setAdapter(new ColorAdapter(StampExtra.this, aBodyImages.toArray(new Integer[0])));
		} });
		} }.start();

		final TextView tvBodyClr = (TextView) findViewById(R.id.tvBodyClr);
		bodyGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				sBodyColor = aBodyColors.get(position);
				tvBodyClr.setText(colorName(sBodyColor));
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		final TextView tvInkClr = (TextView) findViewById(R.id.tvInkClr);
		Gallery inkGallery = (Gallery) findViewById(R.id.inkGallery);
		inkGallery.setAdapter(new ColorAdapter(this, inksImage));
		inkGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				sInkColor = inks[position];
				tvInkClr.setText(colorName(sInkColor));
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Button btnOK = (Button) findViewById(R.id.BtnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				iOwner.putExtra("bodycolor", sBodyColor);
				iOwner.putExtra("inkcolor", sInkColor);
				setResult(RESULT_OK, iOwner);
				quit();
			}
		});

		Button b = (Button) findViewById(R.id.BtnBack);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The colour's name is the string resource named after its code. */
	String colorName(String sCode) {
		int resID = getResources().getIdentifier(sCode, "string", "si.valnerex.stampworldapp");
		// getIdentifier gives 0 for an unknown name, and the raw code is shown then.
		return (resID > 0) ? getString(resID) : sCode;
	}

	@Override
	public void finish() {
		setResult(RESULT_CANCELED, iOwner);
		quit();
	}

	public void quit() {
		super.finish();
	}

	/** One picture per colour, as SelImgAdapter shows its thumbnails. */
	public class ColorAdapter extends BaseAdapter {
		private Context mContext;
		private Integer[] mImageIds;

		public ColorAdapter(Context c, Integer[] imageIds) {
			mContext = c;
			mImageIds = imageIds;
		}

		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return mImageIds[position];
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(mContext);
			// Each colour cell is a fixed 80 by 80 pixels with the picture fitted inside.
			imageView.setLayoutParams(new Gallery.LayoutParams(80, 80));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageResource(mImageIds[position]);
			return imageView;
		}
	}
}
