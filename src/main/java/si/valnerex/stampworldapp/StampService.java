/*
 * Shows the stamp-service offers a server returns for one stamp body and lets the user pick one,
 * returning the choice to the launching activity. onCreate reads the stamp and colour extras, then
 * a background thread queries the server, parses each "<stampnest>" line into a table row and
 * posts the views to the UI thread. Picking a row's button writes that offer into the launching
 * intent, sets RESULT_OK and ends through quit(), which skips the overridden finish(); every other
 * exit goes through finish() and reports RESULT_CANCELED. The launching intent iOwner is shared
 * state: it supplies the inputs and is reused as the result.
 */
package si.valnerex.stampworldapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class StampService extends Activity {
	/**
	 * Whole stamp record from the caller; it is handed back in every result, and its text before
	 * the first ';' is the body name sent to the server.
	 */
	String sStampData;
	String sBodyColor, sInkColor;	//vnesen barva telesa in croka
	String sBodyName;
	String sStampHeight, sStampWidth;
	/**
	 * The launching intent, read for inputs and reused as the result intent, so the caller gets
	 * its own extras back along with the added service_ ones.
	 */
	Intent iOwner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
	 
		setContentView(R.layout.stampservice);
			iOwner		= getIntent();
			sStampData	= iOwner.getStringExtra("stampdata");
			sBodyColor	= iOwner.getStringExtra("bodycolor");
			sInkColor	= iOwner.getStringExtra("inkcolor");
		// the server is read off the main thread; what changes the screen is handed back to it
		new Thread() { public void run() {
		try{
			String sSearchISO, sCountryISO, sStampServer, sDBG, sDbgParam="";
			int resID;
			
			sSearchISO	= iOwner.getStringExtra("statesearch");
			sCountryISO	= iOwner.getStringExtra("state");
			sStampServer= iOwner.getStringExtra("stampserver");
			sDBG		= iOwner.getStringExtra("debug");
			// The query carries no debug flag unless the "debug" extra is exactly "true", in which
			// case "dbg=t&" is placed before iso.
			if (sDBG.equals("true")) sDbgParam = "dbg=t&";

			final TextView twStampData = (TextView)findViewById(R.id.tStampData);
			// Colour extras are tried as names of string resources in the app package;
			// getIdentifier returns 0 when there is none, so a known key shows its resource text
			// and an unknown one is shown as passed.
			resID = getResources().getIdentifier( iOwner.getStringExtra("stampobj_bodycolor"), "string", "si.valnerex.stampworldapp");
			String sBC = iOwner.getStringExtra("stampobj_bodycolor");
			if (resID>0) sBC = getResources().getString(resID);
			resID = getResources().getIdentifier( iOwner.getStringExtra("stampobj_inkcolor"), "string", "si.valnerex.stampworldapp");
			String sIC = iOwner.getStringExtra("stampobj_inkcolor");
			if (resID>0) sIC = getResources().getString(resID);
			final String sData = iOwner.getStringExtra("stampobj_body") +" "+sBC+"/"+sIC;
			runOnUiThread(new Runnable() { public void run() { twStampData.setText(sData); } });
			
			// Requires a ';' in stampdata: e.g. "Round 40;..." gives body "Round 40", sent as
			// "Round_40".
			sBodyName = sStampData.substring(0,sStampData.indexOf(';'));
			String sBodyNameU = sBodyName.replaceAll(" ","_");
			
			// Request form:
			// stampworld_s.php?[dbg=t&]iso=<statesearch>&body=<body>&bodycolor=<bodycolor>,
			// appended directly to the stampserver extra.
			URL url = new URL(
					sStampServer+"stampworld_s.php?"+
					sDbgParam+"iso="+sSearchISO+"&body="+sBodyNameU+"&bodycolor="+sBodyColor
			);
			
			BufferedReader in = new BufferedReader(
					new InputStreamReader(
							url.openStream()));
	 
			String inputLine;
			final TableLayout tableLayout = (TableLayout) findViewById(
					R.id.tableLayout1
			);
			String sImage;
			// Lines are handled as they arrive and each offer row is posted as soon as it is
			// parsed; lines starting with "<MSG>" and any other lines add nothing.
			while ((inputLine = in.readLine()) != null) {
		        Log.v("tag ",inputLine);
				//v inputLine 1. branje pridobi text od streza (sicer podatki ...)

		        if (inputLine.startsWith("<MSG>")) {
		        	// KONC TABELE (slucaj da je ne najde)
		        } else if (inputLine.startsWith("<stampnest>")) { //če gre za vrstico v tabeli - razčleni
		       		String res = inputLine.substring("<stampnest>".length());
		        	Button btn = new Button(StampService.this);			
		        	Log.v("service result ",res);
		        	// izloči iz niza podatkov (res) posamezne rezultate
			    	final String sNick = res.substring(0,res.indexOf(";"));	// nick ponudnika
					res = res.substring( res.indexOf(";")+1 );
					final String sCity = res.substring(0,res.indexOf(";"));		// ime mesta
					res = res.substring( res.indexOf(";")+1 );
					final String sState = res.substring(0,res.indexOf(";"));	// drzava ponudnika
					res = res.substring( res.indexOf(";")+1 );
					final String sPrice = res.substring(0,res.indexOf(";"));	// cena v centih
					res = res.substring( res.indexOf(";")+1 );
					final String sPriceUnit = res.substring(0,res.indexOf(";"));// valuta cene
					res = res.substring( res.indexOf(";")+1 );
					final String sDeliveryLocal = res.substring(0,res.indexOf(";"));	//cena dostave v domaci drzavi
					res = res.substring( res.indexOf(";")+1 );
					final String sDeliveryGlobal = res.substring(0,res.indexOf(";"));	//cena dostave izven
					res = res.substring( res.indexOf(";")+1 );
					final String sDeliveryUnit = res.substring(0,res.indexOf(";"));// cena dostave valuta
					res = res.substring( res.indexOf(";")+1 );
					sImage = res.substring(0,res.indexOf(";"));
					res = res.substring( res.indexOf(";")+1 );
					final String sName = res;
			    	Log.v("image",""+sImage);
			    	// Prices come in hundredths: "1250" becomes 12.5 and is shown as "12.50",
			    	// using the default locale's decimal separator.
			    	float fPrice = Float.parseFloat(sPrice)/100;
			    	final String sPriceFmt=String.format("%.2f",fPrice);
			    	float fDelivery;
			    	String sDelivery;
			    	final String sDelivery2;
					// An offer whose state equals the "state" extra uses the local delivery cost,
					// any other the global one; sDelivery2 keeps the raw hundredths string for the
					// result.
					if (sCountryISO.equals(sState)) {
						//dostava znotra
						sDelivery2 = sDeliveryLocal;
						fDelivery = Float.parseFloat(sDeliveryLocal)/100;
						sDelivery = String.format("%.2f",fDelivery);
					} else {
						//dostava cez mejo
						sDelivery2 = sDeliveryGlobal;
						fDelivery = Float.parseFloat(sDeliveryGlobal)/100;
						sDelivery = String.format("%.2f",fDelivery);
					}

					String sNameDisplay = stringCut(sName,20);
					String sCityDisplay = stringCut(sCity,20);
					
					btn.setText(sNameDisplay+" "+sCityDisplay);
			    	btn.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
							// Only the clicked row's values are written, replacing any earlier
							// extras of the same name in iOwner.
							iOwner.putExtra("stampdata", sStampData);
							iOwner.putExtra("service_body", sBodyName);
							iOwner.putExtra("service_bodycolor", sBodyColor);
							iOwner.putExtra("service_inkcolor", sInkColor);

							iOwner.putExtra("service_service", sNick);
							iOwner.putExtra("service_price", sPrice);
							iOwner.putExtra("service_priceunit", sPriceUnit);
							iOwner.putExtra("service_deliverylocal", sDeliveryLocal);
							iOwner.putExtra("service_deliveryglobal", sDeliveryGlobal);
							iOwner.putExtra("service_delivery", sDelivery2);
							iOwner.putExtra("service_deliveryunit", sDeliveryUnit);

							setResult(RESULT_OK,iOwner);
							// quit() ends through super.finish(), so the overridden finish() does
							// not turn RESULT_OK into RESULT_CANCELED.
							quit();
			            }
			        });
			    	btn.setBackgroundResource(R.drawable.main_btn02);
					TextView tvp = new TextView(StampService.this);
					TextView tvd = new TextView(StampService.this);
					tvp.setTextColor(Color.rgb(0,128,0));
					
					int resID2;
					
					// Screen width in pixels; below 250 the unit and amount are stacked on two
					// lines to save width.
					int width = getWindowManager().getDefaultDisplay().getWidth();

					if (width<250) {	// malo 250
				    	tvp.setText(sPriceUnit+"\n"+sPriceFmt);
						tvd.setText(" "+sDeliveryUnit+"\n "+sDelivery);
					} else {
				    	tvp.setText(sPriceFmt+" "+sPriceUnit);
						tvd.setText(" "+sDelivery+" "+sDeliveryUnit);
					}
			    	
					// Local delivery is shown in green with the ico_local icon, delivery abroad in
					// red with ico_global; the icon is left off when the drawable is not found.
					if (sCountryISO.equals(sState)) {
						// znotra dost
						tvd.setTextColor(Color.rgb(0,128,0));
						resID2=getResources().getIdentifier(
								"ico_local", "drawable", "si.valnerex.stampworldapp");
					} else {
						//cez mejo
						tvd.setTextColor(Color.rgb(194,0,0));
						resID2 = getResources().getIdentifier(
								"ico_global", "drawable", "si.valnerex.stampworldapp");
					}
					if (resID2>0) {
						btn.setCompoundDrawablesWithIntrinsicBounds(resID2,0,0,0);
					}

					// The row is built on the worker thread and only added to the table on the UI
					// thread.
					final TableRow tr	= new TableRow(StampService.this);
					tr.addView(btn);
					tr.addView(tvp);
					tr.addView(tvd);					
					tr.setGravity(Gravity.CENTER_HORIZONTAL);
					
					runOnUiThread(new Runnable() { public void run() { tableLayout.addView( tr ); } });
		        }
		    }
			in.close();
		} catch (MalformedURLException e) {
			// err1 means the built URL could not be parsed, err2 a failure opening or reading the
			// server stream; both toasts are shown on the UI thread.
			runOnUiThread(new Runnable() { public void run() { Toast.makeText(StampService.this, "err1", Toast.LENGTH_SHORT).show(); } });
			e.printStackTrace();
		} catch (IOException e) {
			runOnUiThread(new Runnable() { public void run() { Toast.makeText(StampService.this, "err2", Toast.LENGTH_SHORT).show(); } });
			e.printStackTrace();
		}
		} }.start();
		
		Button b = (Button)findViewById(R.id.BtnBack);
		b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
	}
	
	@Override
	public void finish(){
		iOwner.putExtra("stampdata", sStampData);
		setResult(RESULT_CANCELED, iOwner);
		quit();
	}
	public void quit(){
		super.finish();
	}
	/**
	 * Shortens s when it has l or more characters to its first l-4 characters plus "...": with
	 * l=20 a 20-character name becomes 16 characters and "...", 19 in all, while a 19-character
	 * name stays whole.
	 */
	public String stringCut( String s, int l ) {
		if (s.length()>l-1) {
			s = s.substring(0,l-4)+"...";
		}
		return s;
	}
}
