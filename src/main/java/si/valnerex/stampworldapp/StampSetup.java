/*
 * Lets the user toggle worldwide search and returns it, plus a debug value, to the launching
 * activity. The checkbox starts from the caller's "searchworld" extra; OK writes "searchworld" and
 * "debug" into the same intent with RESULT_OK, while Back returns it with RESULT_CANCELED. The
 * debug value starts as "false" and takes StampBuyer's "buyercountry" extra when that screen,
 * opened with request code 1234, returns RESULT_OK.
 */
package si.valnerex.stampworldapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;

public class StampSetup extends Activity {
	CheckedTextView chkBox;
	Intent intent;
	String sDbg="false";
	File f;
	BufferedReader buf;
	FileInputStream fileIS;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.stampsetup);
		
		intent = getIntent();
		// Requires the "searchworld" extra; only the exact string "true" checks the box.
		chkBox = (CheckedTextView)findViewById(R.id.ctwSearchWorldwide);
		// nastavi checkbox glede na parameter iz ownerja
		chkBox.setChecked(
			intent.getStringExtra("searchworld").equals("true")
		);
		
		// The toggle is done by hand on each click so that isChecked() at OK reflects the user's
		// taps.
		chkBox.setOnClickListener(new CheckedTextView.OnClickListener() {
		    public void onClick(View v) {
		        ((CheckedTextView) v).toggle();
		    }
		});
		Button bOK = (Button)findViewById(R.id.BtnOK);
		bOK.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// String concatenation turns the boolean into "true" or "false", the same form
	        	// read back at start.
	        	intent.putExtra("searchworld", ""+chkBox.isChecked());
	        	intent.putExtra("debug", ""+sDbg);
				setResult(RESULT_OK, intent);
	            finish();
	        }
	    });
		
		Button b = (Button)findViewById(R.id.BtnBack);
		b.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				setResult(RESULT_CANCELED, intent);
	            finish();
	        }
	    });
		
		Button btnEditBuyer = (Button)findViewById(R.id.BtnEditBuyer);
		btnEditBuyer.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				Intent i = new Intent(StampSetup.this, StampBuyer.class);
				// The next line is important for returning result
				startActivityForResult(i,1234);
	        }
	    });
		
	}
	/**
	 * Results that are not OK or carry another request code leave sDbg as it was, so a later OK
	 * sends the last accepted value or "false".
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1234 ){
        	// vrednost, ki jo vrne StampBuyer
        	sDbg = data.getStringExtra("buyercountry");
        }
	}	
}
