package si.valnerex.stampworldapp;

import android.app.Activity;
import android.content.Intent;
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

// Class implementing Stamp Shape Selection activity
public class StampByShape extends Activity {
	  // Intent pointer for results from subwindow
	  Intent intent;
	  // File system and others access needed fields
	  File f;
	  FileInputStream fileIS;
	  BufferedReader buf;
	  // Needed Activity to be initialized and used in handlers also
	  String sGroup,sManuf;
	  
	// Standard Android OnCreate() handler
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stampbyshape);
	       // Get intent from parent, this info is most needed for the subactivity responses
	       intent = getIntent();
           // These are kept in fields because the click handlers read them after onCreate returns.
           sGroup = intent.getStringExtra("group");
           sManuf = intent.getStringExtra("manufacturer");
	    // the server is read off the main thread; what changes the screen is handed back to it
	    new Thread() { public void run() {
	    try {
	       String sState = intent.getStringExtra("state");
	       String sStampServer = intent.getStringExtra("stampserver");
	       String sDBG = intent.getStringExtra("debug");
	       String sDbgParam = "";
		   if (sDBG.equals("true")) {
		         sDbgParam = "dbg=t&";
		         // Different background if this is DEBUG version
		    	 final int resID = getResources().getIdentifier("background2debug","drawable", "si.valnerex.stampworldapp");
		         final LinearLayout layoutbck = (LinearLayout) findViewById(R.id.LinearLayout01);
		         runOnUiThread(new Runnable() { public void run() { layoutbck.setBackgroundResource(resID); } });
		   }
		   URL url;
           // The chosen manufacturer narrows the shape query, and an empty state omits the state
           // parameter.
           if (sState.equals("")) url = new URL(sStampServer+"stampworld_q.php?"+sDbgParam+"grp="+sGroup+"&manuf="+sManuf);
           else url = new URL(sStampServer+"stampworld_q.php?"+sDbgParam+"state="+sState+"&grp="+sGroup+"&manuf="+sManuf);
		   // Simple BufferedReader for one line at a time server retrieval
		   BufferedReader in = new BufferedReader(new
		        InputStreamReader(url.openStream()));
		   String sLine;
		   final LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout02);
		   while ((sLine = in.readLine()) != null)
		   {
		      if (sLine.startsWith("<stampnest>")) {
		    	 final Button btn = new Button(StampByShape.this);
		    	 final String res = sLine.substring(11);
		    	 btn.setText(res);
		    	 // A shape code is shown by the string resource of the same name; getIdentifier
		    	 // returns 0 when there is none, and the code itself is shown instead.
		    	 int resID = getResources().getIdentifier(res,"string", "si.valnerex.stampworldapp");
		    	 final String sName = resID > 0 ? getResources().getString(resID) : res;
					String sIcon = res.toLowerCase();
					resID = getResources().getIdentifier(sIcon,"drawable", "si.valnerex.stampworldapp");
					if (resID > 0) btn.setCompoundDrawablesWithIntrinsicBounds(resID, 0, 0, 0);
					btn.setText(sName);
		    	 // Button Clicks handler, returning clicked shape to parent and finishing
		    	 btn.setOnClickListener(new android.view.View.OnClickListener() {
				     public void onClick(View v) {
			            intent.putExtra("manufacturer",sManuf);
			            // The parent receives the raw shape code, not the translated label shown
			            // on the button.
			            intent.putExtra("shape",res);
				        setResult(RESULT_OK, intent);
	                    finish();
				     }
				 });
		    	 btn.setBackgroundResource(R.drawable.main_btn01);
		    	 runOnUiThread(new Runnable() { public void run() { layout.addView(btn); } });
		      }
		   } 
		   in.close();
		} catch (MalformedURLException e) {
			  runOnUiThread(new Runnable() { public void run() { Toast.makeText(StampByShape.this, "err1", Toast.LENGTH_SHORT).show(); } });
		      e.printStackTrace();
		} catch (IOException e) {
			  runOnUiThread(new Runnable() { public void run() { Toast.makeText(StampByShape.this, "err2", Toast.LENGTH_SHORT).show(); } });
		      e.printStackTrace();
		}
	    } }.start();
	    
	    // Back button handler
	    Button b = (Button)findViewById(R.id.BtnBack);
	    b.setOnClickListener(new android.view.View.OnClickListener() {
		     public void onClick(View v) {
		        // Cancelling keeps the manufacturer but clears the shape.
		        intent.putExtra("manufacturer", sManuf);
		        intent.putExtra("shape", "");
		        setResult(RESULT_CANCELED, intent);
	            finish();
		     }
		});
	}	  
}
