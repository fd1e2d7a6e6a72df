/*
 * Lets the buyer enter contact and delivery details, prefilled from a tagged text file in the
 * external storage directory, and returns them to the calling activity. onCreate loads the file
 * into the ten text fields and wires the two buttons. OK runs checkContents, which resets the
 * field backgrounds, clears nFlags and marks each required field that fails. On success the
 * trimmed values are rewritten to the same file and put as extras on the launching intent, then
 * returned with RESULT_OK through quit(); on failure the flagged fields get the error background.
 * Back, and any other call to finish(), returns RESULT_CANCELED.
 */
package si.valnerex.stampworldapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

// Class implementing Buyer Details activity
public class StampBuyer extends Activity {
	  // Intent pointer for results from subwindow
	  Intent iOwner;
	  /**
	   * Fields in the order they are saved and indexed in nFlags: email 0, phone 1, name 2,
	   * surname 3, company 4, address 5, postal 6, city 7, country 8, state 9.
	   */
	  private EditText eEmail,ePhoneNumber,eName,eSurname,eCompany,eAddress,ePostalCode,eCity,eCountry,eState;
	  // StampWorld global directory
	  public String sGlobalStampWorldDir = "stampworldapp";
	  // Global array of currently selected Stamps
	  public static ArrayList<SWStamp> aStampBasket = new ArrayList<SWStamp>();
	  int cnt;
	  // Error tracking array
	  private int[] nFlags = new int[15];

	  // Standard Android OnCreate() handler
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.stampbuyer);
	    // Get intent from parent, this info is most needed for the subactivity responses and other params
	    iOwner = getIntent();
	    // Get all Text fields pointers
	    eEmail = (EditText)findViewById(R.id.eEmail);
	    ePhoneNumber = (EditText)findViewById(R.id.ePhoneNumber);
	    eName = (EditText)findViewById(R.id.eName);
	    eSurname = (EditText)findViewById(R.id.eSurname);
	    eCompany = (EditText)findViewById(R.id.eCompany);
	    eAddress = (EditText)findViewById(R.id.eAddress);
	    ePostalCode = (EditText)findViewById(R.id.ePostalCode);
	    eCity = (EditText)findViewById(R.id.eCity);
	    eCountry = (EditText)findViewById(R.id.eCountry);
	    eState = (EditText)findViewById(R.id.eState);
	    try {
   		  // This is the path the OK handler writes to, so values saved on one visit prefill the
   		  // next; if the file does not exist yet, the FileNotFoundException is printed and the
   		  // fields stay empty.
   		  File locfile = new File(Environment.getExternalStorageDirectory(), sGlobalStampWorldDir + "/stampworld.properties");
		  String sLine;
		  FileInputStream fIS = new FileInputStream(locfile);
	      BufferedReader buf = new BufferedReader(new InputStreamReader(fIS));
	      try {
			// Each line must have the form the OK handler writes, e.g. "<city>Ljubljana</city>"
			// gives sItem "city" and sValue "Ljubljana". The tag runs from the second character to
			// the first '>', so a line without '>' or '</' makes substring throw. Tags that match
			// no field are skipped, and a repeated tag leaves its last value in the field.
			while ((sLine = buf.readLine()) != null) {
				    // Display the stored value in the matching field
					String sItem = sLine.substring(1,sLine.indexOf(">"));
					String sValue = sLine.substring(sLine.indexOf(">")+1,sLine.indexOf("</"));
					if (sItem.equals("email")) eEmail.setText(sValue);
					if (sItem.equals("phone")) ePhoneNumber.setText(sValue);
					if (sItem.equals("name")) eName.setText(sValue);
					if (sItem.equals("surname")) eSurname.setText(sValue);
					if (sItem.equals("company")) eCompany.setText(sValue);
					if (sItem.equals("address")) eAddress.setText(sValue);
					if (sItem.equals("postal")) ePostalCode.setText(sValue);
					if (sItem.equals("city")) eCity.setText(sValue);
					if (sItem.equals("country")) eCountry.setText(sValue);
					if (sItem.equals("state")) eState.setText(sValue);
			} 
			buf.close();
	      } catch (IOException e) {
			e.printStackTrace();
		  }
	    } catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	    // Back button handler
	    Button b = (Button)findViewById(R.id.BtnBack);
	    b.setOnClickListener(new android.view.View.OnClickListener() {
		     public void onClick(View v) {
               finish();
		     }
		});
	    // OK button handler, checking submitted data, saving it and quiting Activity
		Button btnOK = (Button)findViewById(R.id.BtnOK);
		btnOK.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Saving and returning happen only when every required field passes; otherwise
				// nothing is written and the activity stays open.
				if (checkContents()) {
				   // Write local file contents here and return to parent activity 
	   			   File locfile = new File(Environment.getExternalStorageDirectory(), sGlobalStampWorldDir + "/stampworld.properties");
				   FileWriter stampwriter;
				   try {
					  // FileWriter replaces the whole file with lines in the <tag>value</tag> form
					  // that onCreate parses. A write failure is only logged, and the result below
					  // is still returned to the caller.
					  stampwriter = new FileWriter(locfile);
					  BufferedWriter out = new BufferedWriter(stampwriter);
					  out.write("<email>" + eEmail.getText().toString().trim() + "</email>\r\n");
					  out.write("<phone>" + ePhoneNumber.getText().toString().trim() + "</phone>\r\n");
					  out.write("<name>" + eName.getText().toString().trim() + "</name>\r\n");
					  out.write("<surname>" + eSurname.getText().toString().trim() + "</surname>\r\n");
					  out.write("<company>" + eCompany.getText().toString().trim() + "</company>\r\n");
					  out.write("<address>" + eAddress.getText().toString().trim() + "</address>\r\n");
					  out.write("<postal>" + ePostalCode.getText().toString().trim() + "</postal>\r\n");
					  out.write("<city>" + eCity.getText().toString().trim() + "</city>\r\n");
					  out.write("<country>" + eCountry.getText().toString().trim() + "</country>\r\n");
					  out.write("<state>" + eState.getText().toString().trim() + "</state>\r\n");
					  out.close();
				   } catch (IOException e) {
					Log.e("StampWorld", "Unable to write file " + e.getMessage());
				   }
				   // Unlike the saved file, the returned extras have every space turned into an
				   // underscore, e.g. " New York " is trimmed to "New York" and sent as
				   // "New_York".
				   iOwner.putExtra("buyeremail",eEmail.getText().toString().trim().replaceAll(" ", "_"));
				   iOwner.putExtra("buyerphone",ePhoneNumber.getText().toString().trim().replaceAll(" ", "_"));
				   iOwner.putExtra("buyername",eName.getText().toString().trim().replaceAll(" ", "_"));
				   iOwner.putExtra("buyersurname",eSurname.getText().toString().trim().replaceAll(" ", "_"));
				   iOwner.putExtra("buyercompany",eCompany.getText().toString().trim().replaceAll(" ", "_"));
				   iOwner.putExtra("buyeraddress",eAddress.getText().toString().trim().replaceAll(" ", "_"));
				   iOwner.putExtra("buyerpostal",ePostalCode.getText().toString().trim().replaceAll(" ", "_"));
				   iOwner.putExtra("buyercity",eCity.getText().toString().trim().replaceAll(" ", "_"));
				   iOwner.putExtra("buyercountry",eCountry.getText().toString().trim().replaceAll(" ", "_"));
				   iOwner.putExtra("buyerstate",eState.getText().toString().trim().replaceAll(" ", "_"));
				   setResult(RESULT_OK, iOwner);
				   // quit() is called instead of finish() because the overridden finish() would
				   // replace RESULT_OK with RESULT_CANCELED.
				   quit();
				} else {
					// Only the seven indices that checkContents can set are read, so phone,
					// company and country are never marked.
					int resID = getResources().getIdentifier("btn_error00", "drawable", "si.valnerex.stampworldapp");
					if (nFlags[0] == 1) eEmail.setBackgroundResource(resID);
					if (nFlags[2] == 1) eName.setBackgroundResource(resID);
					if (nFlags[3] == 1) eSurname.setBackgroundResource(resID);
					if (nFlags[5] == 1) eAddress.setBackgroundResource(resID);
					if (nFlags[6] == 1) ePostalCode.setBackgroundResource(resID);
					if (nFlags[7] == 1) eCity.setBackgroundResource(resID);
					if (nFlags[9] == 1) eState.setBackgroundResource(resID);
				}
			}
		});			
	}

	// Standard back button handler
	@Override
	public void finish() {
		// Every path that reaches finish(), including the Back button handler, reports a cancel
		// with the unchanged owner intent.
		setResult(RESULT_CANCELED, iOwner);
		quit();
	}

	// Actual call for super.finish() so it can be called outside finish() effciently
	public void quit() {
		// Skips the override above, so a result already set, such as RESULT_OK, is kept.
		super.finish();
	}
	
	// Method to do vital field inspections for field contents before data is stored
	public Boolean checkContents() {
		// Every check runs even after one fails, so all bad fields are flagged, not just the
		// first; the method returns true only if none failed.
		Boolean bRet = true;
		// First all to initial normal
		int resID = getResources().getIdentifier("btn_normal00", "drawable", "si.valnerex.stampworldapp");
		eEmail.setBackgroundResource(resID);
		eName.setBackgroundResource(resID);
		eSurname.setBackgroundResource(resID);
		eAddress.setBackgroundResource(resID);
		ePostalCode.setBackgroundResource(resID);
		eCity.setBackgroundResource(resID);
		eState.setBackgroundResource(resID);
		for (int i=0;i<nFlags.length;i++) nFlags[i] = 0;
		// RFC2822 pattern matching for email validation; capitals match as the lowercase letters listed
		Pattern rfc2822 = Pattern.compile(
		        "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", Pattern.CASE_INSENSITIVE);
		if (!rfc2822.matcher(eEmail.getText().toString().trim()).matches()) {
			nFlags[0] = 1;
			bRet = false;
		}
		// Each required text field only needs one non-space character after trimming.
		if (eName.getText().toString().trim().length() < 1) {
			nFlags[2] = 1;
			bRet = false;
		}
		if (eSurname.getText().toString().trim().length() < 1) {
			nFlags[3] = 1;
			bRet = false;
		}
		if (eAddress.getText().toString().trim().length() < 1) {
			nFlags[5] = 1;
			bRet = false;
		}
		if (ePostalCode.getText().toString().trim().length() < 1) {
			nFlags[6] = 1;
			bRet = false;
		}
		if (eCity.getText().toString().trim().length() < 1) {
			nFlags[7] = 1;
			bRet = false;
		}
		if (eState.getText().toString().trim().length() < 1) {
			nFlags[9] = 1;
			bRet = false;
		}		
		return bRet;
	}
}
