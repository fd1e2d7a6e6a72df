/*
 * Screen that asks the stamp server for the stamp bodies matching a group, manufacturer, shape and
 * optional state, and shows one button per body. Parameters come in as extras of the starting
 * Intent; a background thread builds the query, reads the reply line by line and hands each new
 * button to the UI thread. Tapping a body puts its raw line and the shape back into the same
 * Intent and returns RESULT_OK; leaving any other way goes through finish(), which returns
 * RESULT_CANCELED with blank data.
 */
package si.valnerex.stampworldapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class StampBodies extends Activity {
	  BufferedReader buf;
	  FileInputStream fileIS;
	  Intent intent;
	  String manu;
	  String sState;
	  String sGroup;
	  String shape;
	  String sCountryISO = "";
	  File f;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stampbodies);

		// Three-letter country code of the device locale, e.g. "USA", used below to pick the icon
		// set.
		sCountryISO = Locale.getDefault().getISO3Country();

		
			intent = getIntent();
			sState = intent.getStringExtra("state");
			sGroup = intent.getStringExtra("group");
			manu = intent.getStringExtra("manufacturer");
			shape = intent.getStringExtra("shape");
		// the server is read off the main thread; what changes the screen is handed back to it
		new Thread() { public void run() {
		try {
			// Reduces the shape to one letter: a one-letter value is kept, the five named shapes
			// map to R, S, C, E and T, and anything else falls back to R; e.g. "Oval" gives "E".
			String sh = "R";
			if (shape.length()==1) sh = shape;
			if (shape.equals("Rectangular")) sh = "R";
			if (shape.equals("Square")) sh = "S";
			if (shape.equals("Round")) sh = "C";
			if (shape.equals("Oval")) sh = "E";
			if (shape.equals("Triangular")) sh = "T";
			String sStampServer = intent.getStringExtra("stampserver");
			String sDBG = intent.getStringExtra("debug");

			String sDbgParam = "";
			// Debug mode adds "dbg=t&" to the query and swaps the background, looked up by name at
			// run time.
			if (sDBG.equals("true")) {
				sDbgParam = "dbg=t&";
				final int resID = getResources().getIdentifier("background2debug", "drawable", "si.valnerex.stampworldapp");
				final LinearLayout layoutbck = (LinearLayout) findViewById(R.id.LinearLayout01);
				runOnUiThread(new Runnable() { public void run() { layoutbck.setBackgroundResource(resID); } });
			}
			URL url;
			// The state parameter is left out of the query when the state extra is empty.
			if (sState.equals("")) 
				 url = new URL( sStampServer + "stampworld_q.php?"+sDbgParam+"grp="+sGroup+"&manuf="+manu+"&shape="+sh);
			else
				url = new URL( sStampServer + "stampworld_q.php?"+sDbgParam+"state="+sState+"&grp="+sGroup+"&manuf="+manu+"&shape="+sh);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			
			String str;
			
			final LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout02);
			while ((str = in.readLine()) != null) {
				// process a line
				if (str.startsWith("<stampnest>")) {
					// Drops the 11-character "<stampnest>" prefix. The name is the text before the
					// first ";", the size starts two characters after it and ends at "mm ", and
					// the quantity is the text from four characters past "mm ", trimmed; a size of
					// "38x14" gives width 38 and height 14.
					final String res = str.substring(11);
					final Button btn = new Button(StampBodies.this);
					String sn = res.substring(0, res.indexOf(";"));
					String sw = res.substring(res.indexOf(";")+2, res.indexOf("mm "));
					String ssh = sw.substring(sw.indexOf("x")+1);
					sw = sw.substring(0, sw.indexOf("x"));
					String sQty = res.substring(res.indexOf("mm ")+4).trim();
					btn.setText(sn);
					// A body whose quantity is "0" is still listed and clickable, only greyed out.
					if (sQty.equals("0")) btn.setTextColor(Color.GRAY);
					
					
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// put data:
							intent.putExtra("returnedData", res);
							intent.putExtra("shape", shape);
							setResult(RESULT_OK, intent);
							// quit() is used instead of finish() so the overriding finish() does
							// not replace this OK result with a cancel.
							quit();
						}
					});
					btn.setBackgroundResource(R.drawable.main_btn01);
					// The icon name is built from size and shape letter, e.g. 38 by 14 rectangular
					// gives "dim38x14r", or "idim38x14r" for the USA locale; when no drawable has
					// that name the ID is 0 and the button gets no icon.
					String sIcon = "dim"+sw+"x"+ssh+sh.toLowerCase();
					if (sCountryISO.equals("USA")) sIcon = "i"+sIcon;
					int resID = getResources().getIdentifier(sIcon, "drawable", "si.valnerex.stampworldapp");
					if (resID>0) btn.setCompoundDrawablesWithIntrinsicBounds(resID, 0, 0, 0);
					runOnUiThread(new Runnable() { public void run() { layout.addView(btn); } });
				}
			}
			in.close();
        } catch (MalformedURLException e) {
    		runOnUiThread(new Runnable() { public void run() { Toast.makeText(StampBodies.this, "err1", Toast.LENGTH_SHORT).show(); } });
            e.printStackTrace();
        } catch (IOException e) {
    		runOnUiThread(new Runnable() { public void run() { Toast.makeText(StampBodies.this, "err2", Toast.LENGTH_SHORT).show(); } });
            e.printStackTrace();
        }			
		} }.start();
		
		
		Button b = (Button) findViewById(R.id.BtnBack);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Overrides finish so any exit other than picking a body, such as the back button here,
	 * reports RESULT_CANCELED with the manufacturer and empty data, width and height extras.
	 */
	public void finish() {
		intent.putExtra("manufacturer", manu);
		intent.putExtra("returnedData", "");
		intent.putExtra("stampWidth", "");
		intent.putExtra("stampHeight", "");
		setResult(RESULT_CANCELED, intent);
		quit();
	}

	/**
	 * Calls the platform finish directly, skipping the cancel result that the overriding finish
	 * sets.
	 */
	public void quit() {
		super.finish();
	}
}
