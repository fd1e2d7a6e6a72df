/*
 * Shows one button per manufacturer that the stamp server lists for the group and optional state
 * passed in the launching intent, and returns the tapped name to the caller. A background thread
 * builds the query URL, reads the reply line by line, and hands each new button and toast to the
 * UI thread through runOnUiThread. When the state-filtered reply holds no entries, a toast is
 * shown and the list is fetched again without the state, and the buttons from that list also clear
 * the state in the result. Back returns RESULT_CANCELED.
 */
package si.valnerex.stampworldapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

// Class implementing Manufacturer Selection activity
public class StampByManufacturer extends Activity {
	  // Intent pointer for results from subwindow
	  Intent intent;
	  // File system and others access needed fields
	  File f;
	  FileInputStream fileIS;
	  BufferedReader buf;

	// Standard Android OnCreate() handler
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stampbymanufacturer);
	       // Get intent from parent, this info is most needed for the subactivity responses
	       intent = getIntent();
	    // the server is read off the main thread; what changes the screen is handed back to it
	    new Thread() { public void run() {
	    try {
	       String sGroup = intent.getStringExtra("group");
	       String sState = intent.getStringExtra("state");
	       String sStampServer = intent.getStringExtra("stampserver");
	       String sDBG = intent.getStringExtra("debug");
	       String sDbgParam = "";
		   // The debug extra must be present; the value "true" adds "dbg=t&" to the query and
		   // swaps in the debug background.
		   if (sDBG.equals("true")) {
		         sDbgParam = "dbg=t&";
		         // Different background if this is DEBUG version
		    	 final int resID = getResources().getIdentifier("background2debug","drawable", "si.valnerex.stampworldapp");
		         final LinearLayout layoutbck = (LinearLayout) findViewById(R.id.LinearLayout01);
		         runOnUiThread(new Runnable() { public void run() { layoutbck.setBackgroundResource(resID); } });
		   }
	       String sUrl;
	       // An empty state drops the state parameter: server "S/", group "3" and no debug give
	       // "S/stampworld_q.php?grp=3&manuf=manuf", while state "AT" gives
	       // "S/stampworld_q.php?state=AT&grp=3&manuf=manuf".
	       if (sState.equals("")) sUrl = sStampServer+"stampworld_q.php?"+sDbgParam+"grp="+sGroup+"&manuf=manuf";
	       else sUrl = sStampServer+"stampworld_q.php?"+sDbgParam+"state="+sState+"&grp="+sGroup+"&manuf=manuf";
	       Log.v("tag",sUrl);
		   URL url = new URL(sUrl);
		   // Simple BufferedReader for one line at a time server retrieval
		   BufferedReader in = new BufferedReader(new
		        InputStreamReader(url.openStream()));
		   String sLine;
		   final LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout02);
		   // Set as soon as any reply line is an entry; it decides whether the unfiltered fallback
		   // query runs.
		   Boolean bFound = false;
		   while ((sLine = in.readLine()) != null)
		   {
		      Log.v("tag",sLine);
		      // Only lines starting with "<stampnest>" become buttons. The 11 characters of that
		      // prefix are cut off, so "<stampnest>Xyz" yields "Xyz", and all other lines are
		      // ignored.
		      if (sLine.startsWith("<stampnest>")) {
		    	 final Button btn = new Button(StampByManufacturer.this);
		    	 bFound = true;
		    	 // Dynamically created button
		    	 final String res = sLine.substring(11);
		    	 btn.setText(res);
		    	 // Button Clicks handler, returning clicked manufacturer to parent and finishing
		    	 btn.setOnClickListener(new android.view.View.OnClickListener() {
				     public void onClick(View v) {
			            // Each handler captures its own res, so a tap returns the manufacturer
			            // that its button was made for.
			            intent.putExtra("manufacturer",res);
				        setResult(RESULT_OK, intent);
	                    finish();
				     }
				 });
		    	 btn.setBackgroundResource(R.drawable.main_btn05);
					// An icon is added only when a drawable named after the lowercased name
					// exists; otherwise getIdentifier returns 0 and the button stays text-only.
					String sIcon = res.toLowerCase();
					int resID = getResources().getIdentifier(sIcon,"drawable", "si.valnerex.stampworldapp");
					if (resID > 0) btn.setCompoundDrawablesWithIntrinsicBounds(resID, 0, 0, 0);
		    	 // Views can only be attached on the UI thread, so each add is posted there in
		    	 // reply order.
		    	 runOnUiThread(new Runnable() { public void run() { layout.addView(btn); } });
		      }
		   } 
		   // Not a single nest with any stamps in it
		   in.close();
		   if (!bFound) {
		     // Nothing found for this state, so offer the global list instead
			  final int resID = getResources().getIdentifier("ChangeToGlobal","string","si.valnerex.stampworldapp");
	    	  runOnUiThread(new Runnable() { public void run() { Toast.makeText(StampByManufacturer.this, getResources().getString(resID), Toast.LENGTH_LONG).show(); } });
			  // Same query with the state parameter left out.
			  URL url1 = new URL(sStampServer+"stampworld_q.php?"+sDbgParam+"grp="+sGroup+"&manuf=manuf");
			  BufferedReader in1 = new BufferedReader(new
	               InputStreamReader(url1.openStream()));
			  String sLine1;
			  while ((sLine1 = in1.readLine()) != null)
			  {
				  if (sLine1.startsWith("<stampnest>")) {
					 final Button btn = new Button(StampByManufacturer.this);
					 final String res = sLine1.substring(11);
				  	 btn.setText(res);
			    	 btn.setOnClickListener(new android.view.View.OnClickListener() {
					     public void onClick(View v) {
				            intent.putExtra("manufacturer", res);
					        // The empty state tells the caller that the choice came from the
					        // unfiltered list.
					        intent.putExtra("state", "");
					        setResult(RESULT_OK, intent);
				            finish();
					     }
					 });
				  	 btn.setBackgroundResource(R.drawable.main_btn05);
						String sIcon = res.toLowerCase();
						int resID1 = getResources().getIdentifier(sIcon,"drawable", "si.valnerex.stampworldapp");
						if (resID1 > 0) btn.setCompoundDrawablesWithIntrinsicBounds(resID1, 0, 0, 0);
				  	 runOnUiThread(new Runnable() { public void run() { layout.addView(btn); } });
				  }
			  }
			  in1.close();
		   }
	    } catch (MalformedURLException e) {
		  // MalformedURLException is caught ahead of its superclass IOException. A bad URL shows
		  // "err1" and a read failure shows "err2", and any buttons already added stay in place.
		  runOnUiThread(new Runnable() { public void run() { Toast.makeText(StampByManufacturer.this, "err1", Toast.LENGTH_SHORT).show(); } });
	      e.printStackTrace();
	    } catch (IOException e) {
		  runOnUiThread(new Runnable() { public void run() { Toast.makeText(StampByManufacturer.this, "err2", Toast.LENGTH_SHORT).show(); } });
	      e.printStackTrace();
	    }
	    } }.start();
	    
	    // Back button handler
	    Button b = (Button)findViewById(R.id.BtnBack);
	    b.setOnClickListener(new android.view.View.OnClickListener() {
		     public void onClick(View v) {
		        // Cancel puts an empty extra under "manuf", which is a different key from the
		        // "manufacturer" key that a selection uses.
		        intent.putExtra("manuf", "");
		        setResult(RESULT_CANCELED, intent);
	            finish();
		     }
		});
	}
}
