/*
 * Shows the basket of stamp orders passed in through the starting Intent's extras, lets the user
 * change quantities and include or drop each item, and sends the order. onCreate fills the static
 * aStampBasket and builds one table row per item. Row edits update the matching SWStamp and
 * refresh the totals through recalculate(). Order opens StampBuyer; its result starts SendThread,
 * which runs sendOrder off the UI thread and then disables the rows through its Handler. finish()
 * writes the edited counts and enabled flags back into the starting Intent, or sets the item count
 * to "0" once an order has been sent.
 */
package si.valnerex.stampworldapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class StampBasket extends Activity {
	
	/**
	 * Static, so it is shared by every instance; onCreate clears and refills it, and recalculate
	 * and sendOrder read it. Its order matches the table rows, so item i is on row i+1.
	 */
	public static ArrayList<SWStamp> aStampBasket = new ArrayList<SWStamp>(); 
	/**
	 * Request code passed to startActivityForResult for StampBuyer and matched again in
	 * onActivityResult.
	 */
	public static final int MENU_BUYER 	   = Menu.FIRST + 10; 
    /**
     * Folder under external storage that holds the stamp files to upload and the saved order
     * files.
     */
    public String sGlobalStampWorldDir = "stampworldapp";
	
	int cnt;
	Intent iOwner;
	TableLayout tableLayout;
	Button btnOrder;
	TextView tvTotal;
	String sEmail;
	String sPhoneNumber;
	String sName;
	String sSurname;
	String sCompany;
	String sAddress;
	String sPostalCode;
	String sCity;
	String sCountry;
	String sState;
	String sStampServer;
	String sDbgParam = "";
	/**
	 * Set by SendThread from its background thread. The Handler reads it to choose between locking
	 * the rows and showing an error, and finish() reads it to decide what goes back to the caller.
	 */
	public Boolean bOrderSentOK = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stampbasket);
        
		iOwner = getIntent();
		
		tableLayout = (TableLayout)this.findViewById(R.id.tableLayout1);
		
		// Number of basket items. Every per-item extra below uses its index as a suffix, from 0 to
		// cnt-1.
		cnt = Integer.parseInt(iOwner.getStringExtra("stampsin"));
		sStampServer = iOwner.getStringExtra("stampserver");
		String sDBG = iOwner.getStringExtra("debug");
		// The debug flag adds "dbg=t&" to every file upload URL and switches to a different
		// background drawable.
		if (sDBG.equals("true")) {
			sDbgParam = "dbg=t&";
			int resID = getResources().getIdentifier("background2debug", "drawable", "si.valnerex.stampworldapp");
	    	LinearLayout layoutbck = (LinearLayout)findViewById(R.id.LinearLayout01);
	    	layoutbck.setBackgroundResource(resID);
		}
		
		Log.v("basket",""+cnt);
		int nPrice = 0;
		// Clearing first keeps items from an earlier visit out of the list, because the list is
		// static.
		aStampBasket.clear();
		for (int i=0; i<cnt; i++) {
			final String sBody = iOwner.getStringExtra("body"+i);
			String sCount = iOwner.getStringExtra("count"+i);
			final String sBodyColor = iOwner.getStringExtra("bodycolor"+i);
			final String sInkColor = iOwner.getStringExtra("inkcolor"+i);
			final String sFileName = iOwner.getStringExtra("stampfile"+i);
			final String sEnabled = iOwner.getStringExtra("enabled"+i);
			
			Log.v("basket","enabled="+sEnabled);
			
			// A stored count below 1 is raised to 1, so no row starts at zero.
			int nCount = Integer.parseInt(sCount);
			if (nCount < 1) {
				nCount = 1;
			}
			String sPrice = iOwner.getStringExtra("stampprice"+i);
			String sPriceUnit = iOwner.getStringExtra("stamppriceunit"+i);
			String sDelivery = iOwner.getStringExtra("stampdelivery"+i);
			String sDeliveryLocal = iOwner.getStringExtra("stampdelloc"+i);
			String sDeliveryGlobal = iOwner.getStringExtra("stampdelglo"+i);
			String sDeliveryUnit = iOwner.getStringExtra("stampdelunit"+i);
			String sService = iOwner.getStringExtra("stampservice"+i);
			final SWStamp swCurrStampObj = new SWStamp();
			
			nPrice += Integer.valueOf(sPrice);
			
			swCurrStampObj.setBody(sBody);
			swCurrStampObj.setBodyColor(sBodyColor);
			swCurrStampObj.setInkColor(sInkColor);
			swCurrStampObj.setFileName(sFileName);
			swCurrStampObj.setService(sService);
			swCurrStampObj.setPrice(Integer.valueOf(sPrice));
			swCurrStampObj.setPriceUnit(sPriceUnit);
			swCurrStampObj.setDelivery(Integer.valueOf(sDelivery));
			swCurrStampObj.setDeliveryLocal(Integer.valueOf(sDeliveryLocal));
			swCurrStampObj.setDeliveryGlobal(Integer.valueOf(sDeliveryGlobal));
			swCurrStampObj.setDeliveryUnit(sDeliveryUnit);
			swCurrStampObj.setCount(nCount);
			swCurrStampObj.setEnabled(sEnabled.equals("true"));
			
			Button btn = new Button(this);
			// Prices and delivery costs are whole hundredths, so "1250" is shown as 12.50.
			float fPrice = Float.parseFloat(sPrice) / 100;
			String sPriceFmt = String.format("%.2f", fPrice);
			float fDelivery = Float.parseFloat(sDelivery) / 100;
			String sDeliveryFmt = String.format("%.2f", fDelivery);
			// Each text line is cut to at most 24 characters, so the button stays two lines high.
			btn.setText(stringCut(sBody,25) + "\n" + stringCut(sPriceFmt + " " + sDeliveryFmt + " " + sService,25));
			btn.setOnClickListener(new OnClickListener() {
	             public void onClick(View v) {
	                 
	             }
			});
			btn.setBackgroundResource(R.drawable.main_btn02);
			
			final CheckBox cb = new CheckBox(this);
			cb.setChecked(sEnabled.equals("true"));
			
			// Ticking or unticking the box changes whether the item counts, then refreshes the
			// totals at once.
			cb.setOnClickListener(new OnClickListener() {
	             public void onClick(View v) {
	                 swCurrStampObj.setEnabled(cb.isChecked());
	                 tvTotal.setText(recalculate());
	             }
			});
			
			final EditText et = new EditText(this);
			
			et.setText(""+nCount);
			// Displays narrower than 250 pixels get a narrower quantity field.
			int width = getWindowManager().getDefaultDisplay().getWidth();
			if (width < 250) {
				et.setWidth(40);
			} else {
				et.setWidth(60);
			}
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			// The filter blocks typing that would give a value outside 1 to 999. Deleting can
			// still leave the field empty.
			et.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "999")});
			TextWatcher watcher = new TextWatcher() {
				
				@Override
				public void afterTextChanged(Editable s) {
					 Log.v("vrednost teksta je",s+"  "+et.getText().toString());
					 try {
						 // An empty or unparsable field lands in the catch, which sets the count
						 // to 1 but leaves the total text as it was.
						 int nTmpCount = Integer.valueOf((et.getText().toString()));
						 swCurrStampObj.setCount(nTmpCount);
						 tvTotal.setText(recalculate());
					 } catch (Exception e) {
						 int nTmpCount = 1;
						 swCurrStampObj.setCount(nTmpCount);
					 }
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
					
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					
				}
			};
			et.addTextChangedListener(watcher);
			
			TextView tv = new TextView(this);
			tv.setText(i+"");
			// Added in loop order, so list index i and table row i+1 refer to the same item.
			aStampBasket.add(swCurrStampObj);
			
			TableRow tr = new TableRow(this);
			tr.addView(btn);
			tr.addView(et);
			tr.addView(cb);
			tr.setGravity(Gravity.CENTER_HORIZONTAL);
			tableLayout.addView(tr);
		}
		
		tvTotal = (TextView)findViewById(R.id.tvTotal); 
		// tvTotal is looked up only after the loop. The row listeners use it only when the user
		// acts, by which time it is set.
		tvTotal.setText(recalculate());
		
		Button btnAddNew = (Button)findViewById(R.id.BtnAddNew);
		btnAddNew.setOnClickListener(new OnClickListener(){
            public void onClick(View arg0) {
            	// Returns the starting Intent itself. finish() puts the edited counts into that
            	// same object before super.finish(), so they go back with the result.
            	setResult(RESULT_OK, iOwner);
                finish();
            }
         });
		
		btnOrder = (Button)findViewById(R.id.BtnOrder);
		btnOrder.setOnClickListener(new OnClickListener() {
             public void onClick(View arg0) {
		            Intent i = new Intent(StampBasket.this, StampBuyer.class);
		            startActivityForResult(i, MENU_BUYER);
                
             }
         });
		
		// An empty basket cannot be ordered.
		if (cnt == 0) {
			btnOrder.setEnabled(false);
		}

	}
	
	/**
	 * Returns one "goods, delivery" pair per price unit used by enabled items. Example: with one
	 * unit "EUR" and service "A", stamps priced 500 x2 and 300 x1 with delivery 200 each give
	 * goods 1300 and delivery 200, shown as "13.00EUR ,2.00EUR". Several units are joined with ",
	 * ".
	 */
	public String recalculate() {
		
        ArrayList<String> aUnits = new ArrayList<String>();
        ArrayList<String> aServices = new ArrayList<String>();
        
        for (SWStamp sws : aStampBasket) {
			if (sws.getEnabled()) {
		        if (!aUnits.contains(sws.getPriceUnit())) {
		        	aUnits.add(sws.getPriceUnit());
		        }
		        if (!aServices.contains(sws.getService())) {
		        	aServices.add(sws.getService());
		        }
			}
        }
        // dodam, če je šel že v delivery 
        Boolean[] aDeliveryUsed = new Boolean[aServices.size()];
        for (int k=0; k< aServices.size(); k++) {
        	aDeliveryUsed[k] = false;
        }
        Integer[] aPrice = new Integer[aUnits.size()];
        Integer[] aPriceDelivery = new Integer[aUnits.size()];
        for (int k=0; k<aUnits.size(); k++) {
        	aPrice[k] = 0;
        	aPriceDelivery[k] = 0;
        }
        
        int j;
		// For each unit, the selected flag marks enabled stamps with that unit. Only marked stamps
		// are counted in the passes over services below.
		for (int i=0; i<aUnits.size(); i++) {
			for (SWStamp sws : aStampBasket) {
				if (sws.getEnabled()) {
					if (sws.getPriceUnit().equals(aUnits.get(i))) {
						sws.setSelected(1);
					} else {
						sws.setSelected(0);
					}
				}
			}
			
			for (j=0; j<aServices.size(); j++) {
				for (SWStamp sws : aStampBasket) {
					if (sws.getEnabled()) {
						if (sws.getService().equals(aServices.get(j)) && (sws.getSelected() == 1)) {
							aPrice[i] = aPrice[i] + sws.getPrice() * sws.getCount();
							
							// A service's delivery is added once, from the first matching stamp.
							// The used flags are kept per service across all units, so a service
							// already counted under one unit adds no delivery under a later unit.
							if (!aDeliveryUsed[j]) {
								aPriceDelivery[i] = aPriceDelivery[i] + sws.getDelivery();
								aDeliveryUsed[j] = true;
							}
							
								// Clearing the mark stops the stamp from being counted again under
								// this unit.
								sws.setSelected(0);	
						}
					}
				}
			}	
		}
		
		String sRet = "";
		String sComma = "";
		for (int i=0; i<aUnits.size(); i++) {
			if (i>0) {
				sComma = ", ";
			}
			
			// The format uses the default locale, so the decimal separator may be a comma.
			float fSum = Float.parseFloat(""+aPrice[i]) / 100;
			String sSum = String.format("%.2f", fSum);
			float fDeliverySum = Float.parseFloat(""+aPriceDelivery[i]) / 100;
			String sDeliverySum = String.format("%.2f", fDeliverySum);
			
			sRet += sComma + sSum + aUnits.get(i) + " ," + sDeliverySum + aUnits.get(i);
		}
		
		return sRet;
	}
	
	@Override
	public void finish() {
		// After a successful send the caller gets "0" items. Otherwise each row's quantity text
		// and checkbox are written back under the same indexed keys that onCreate read.
		if (bOrderSentOK) {
			iOwner.putExtra("stampsin", "0");
		} else {
			cnt = Integer.parseInt(iOwner.getStringExtra("stampsin"));
			iOwner.putExtra("stampsin", ""+cnt);
			
			for (int i=0; i<cnt; i++) {
				// Child 0 of the table is not one of the rows added in onCreate, so item i is
				// child i+1.
				TableRow row = (TableRow)tableLayout.getChildAt(i+1);
		        String sCnt = "";
		        EditText et = (EditText)row.getChildAt(1);
		        CheckBox cb = (CheckBox)row.getChildAt(2);
		        try {
		        	sCnt = (et.getText().toString());
		        	// An empty quantity field goes back as "1", the same default the text watcher
		        	// uses.
		        	if (sCnt.length() == 0) {
		        		sCnt = "1";
		        	}
		        } catch (Exception e) {
		        	sCnt = "1";
		        }
		        iOwner.putExtra("count"+i, sCnt);
		        iOwner.putExtra("enabled"+i, ""+cb.isChecked());
			}
	        
		}
		super.finish();
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Only a RESULT_OK from the buyer screen stores the buyer fields and starts sending. The
    	// inner break then falls to the RESULT_CANCELED case, which does nothing.
    	switch (resultCode) {
	        case RESULT_OK:
	            switch (requestCode) {
		            case MENU_BUYER:
		            	sEmail = data.getStringExtra("buyeremail");
		            	sPhoneNumber = data.getStringExtra("buyerphone");
		            	sName = data.getStringExtra("buyername");
		            	sSurname = data.getStringExtra("buyersurname");
		            	sCompany = data.getStringExtra("buyercompany");
		            	sAddress = data.getStringExtra("buyeraddress");
		            	sPostalCode = data.getStringExtra("buyerpostal");
		            	sCity = data.getStringExtra("buyercity");
		            	sCountry = data.getStringExtra("buyercountry");
		            	sState = data.getStringExtra("buyerstate");
		            	
		            	presend();
		            	
	                break;
	            }
	        case RESULT_CANCELED:
	
	            break;
    	}
    	
    }

	/**
	 * The dialog cannot be cancelled and stays up until SendThread's Handler dismisses it.
	 */
	public void presend() {
		 final ProgressDialog dialog = new ProgressDialog(this);
         dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
         dialog.setMessage("Loading...");
         dialog.setCancelable(false);
         dialog.show();
         dialog.setProgress(0);
        
         SendThread sendThread = new SendThread(this,dialog);
         sendThread.start(); 
	}
	
	public void disableOrders() {
		btnOrder.setEnabled(false);
		
		// Makes every row read-only after a successful order, with the same i+1 row offset as
		// finish().
		for (int i=0; i<cnt; i++) {
			TableRow row = (TableRow)tableLayout.getChildAt(i+1);
	        Button b = (Button)row.getChildAt(0);
	        EditText et = (EditText) row.getChildAt(1);
	        CheckBox cb = (CheckBox)row.getChildAt(2);
	        
	        b.setEnabled(false);
	        et.setEnabled(false);
	        cb.setEnabled(false);
		}
	}
	
	private class SendThread extends Thread {
        ProgressDialog dialog;
        StampBasket lSB;
        
        public SendThread(StampBasket sb, ProgressDialog dialog) {
        	lSB = sb;
        	this.dialog = dialog;
        }
        /**
         * Created while the thread object is being built in presend, on the UI thread, so
         * handleMessage runs there and may touch the dialog and views.
         */
        Handler handler = new Handler(){
                
                @Override
                public void handleMessage(Message msg) {
                        dialog.dismiss();
                        // a failed order keeps the basket open, so that it can be sent again
                        if (lSB.bOrderSentOK) lSB.disableOrders();
                        else Toast.makeText(lSB, "err2", Toast.LENGTH_SHORT).show();
                }
        };
                
        @Override
        public void run() {
                // sendOrder runs on this background thread. The flag is stored before the message
                // is posted, so the handler sees the outcome.
                Boolean bRet = sendOrder(dialog);
                lSB.bOrderSentOK = bRet;
                handler.sendEmptyMessage(0);
        }
    } 
	
	/**
	 * For each distinct service among enabled items, uploads that service's stamp files line by
	 * line, sends one order request with a generated code, item fields and URL-encoded buyer
	 * fields, then saves a local order record. Returns false if any file fails to upload or if any
	 * exception stops the loop.
	 */
	public Boolean sendOrder(ProgressDialog dlg)
	{
		ArrayList<String> aServices = new ArrayList<String>();
        ArrayList<String> aFiles = new ArrayList<String>();
        
        for (SWStamp sws : aStampBasket) {
			if (sws.getEnabled()) {
		        if (!aServices.contains(sws.getService())) {
		        	aServices.add(sws.getService());
		        }
			}
        }
        
        Boolean bSentOK = true;
        
        try 
    	{ 
        	for (int k=0; k<aServices.size(); k++) {
        		String sInsertions = ""; 
            	String sSaveItems = ""; 
            	int nIdx = 0;
            	
            	aFiles.clear();
            	
		        for (SWStamp sws : aStampBasket) {
		        	// Spaces in the body text become underscores before it goes into the query
		        	// string.
		        	String sBody = sws.getBody().trim().replaceAll(" ", "_");
		        	
		        	if (sws.getEnabled()) {
		        		if (sws.getService().equals(aServices.get(k))) {
		        			
		        			Calendar c = Calendar.getInstance();
		        			String sMonth = ""+(c.get(Calendar.MONTH)+1);
		        			// Year, month, day, hour, minute and second joined without padding.
		        			// The prefix has only digits, so the first underscore after it marks
		        			// where the real file name starts.
		        			String sDatePrefix = c.get(Calendar.YEAR) + sMonth + c.get(Calendar.DAY_OF_MONTH) + c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND);
		        			
		        			
		        			String sClrBdy = sws.getBodyColor();
		        			// getIdentifier returns 0 when no string resource has that name. Only
		        			// then is the raw colour name sent; otherwise the looked-up text is
		        			// put in front of it.
		        			int resID = getResources().getIdentifier(sws.getBodyColor(), "string", "si.valnerex.stampworldapp");
		        			if (resID > 0) {
		        				sClrBdy = (getResources().getString(resID) + "_" + sws.getBodyColor()).trim().replaceAll(" ", "_");
		        			}
		        			String sClrInk = sws.getInkColor();
		        			resID = getResources().getIdentifier(sws.getInkColor(), "string", "si.valnerex.stampworldapp");
		        			if (resID > 0) {
		        				sClrInk = (getResources().getString(resID) + "_" + sws.getInkColor()).trim().replaceAll(" ", "_");
		        			}
		        			
		                	float fPrice;
		        			try {
		        				fPrice = (sws.getPrice() / (float)100); 
		        			} catch (Exception e) {
		        				fPrice = (float) 0.0;
		        			}
		                	String sPriceFmt = String.format("%.2f", fPrice);
		        			
		        			Log.v("Order","body color="+sClrBdy);
		        			Log.v("Order","ink color="+sClrInk);
		        			Log.v("Order","price="+sPriceFmt);
		        			// The server file name carries the prefix. The local path later drops
		        			// everything up to the first underscore to find the file on disk.
		        			aFiles.add(sDatePrefix+"_"+sws.getFileName());
		        			sInsertions += "&fil"+nIdx+"="+sDatePrefix+"_"+sws.getFileName() +
		        						   "&body"+nIdx+"="+sBody +
		        						   "&cnt"+nIdx+"="+sws.getCount() +
		        						   "&bodycolor"+nIdx+"="+sClrBdy +
		        						   "&inkcolor"+nIdx+"="+sClrInk +
		        						   "&price"+nIdx+"="+sPriceFmt +
		        						   "";
		        			sSaveItems += "<data>\r\n";
		        			sSaveItems += "   <body>"+sws.getBody()+"</body>\r\n";
		        			sSaveItems += "   <qty>"+sws.getCount()+"</qty>\r\n";
		        			sSaveItems += "   <bodycolor>"+sws.getBodyColor()+"</bodycolor>\r\n";
		        			sSaveItems += "   <inkcolor>"+sws.getInkColor()+"</inkcolor>\r\n";
		        			sSaveItems += "   <price>"+sPriceFmt+"</price>\r\n";
		        			sSaveItems += "   <priceunit>"+sws.getPriceUnit()+"</priceunit>\r\n";
		        			sSaveItems += "   <delivery>"+String.format("%.2f", sws.getDelivery() / (float)100)+"</delivery>\r\n";
		        			sSaveItems += "   <deliverypriceunit>"+sws.getDeliveryUnit()+"</deliverypriceunit>\r\n";
		        			sSaveItems += "</data>\r\n";
		        			
		        			nIdx++;
		        		}
		        	}
		        }
		        // The item count goes first, followed by fil0, body0, cnt0 and so on for each
		        // index.
		        sInsertions = "&items="+nIdx + sInsertions;
		        
		        Log.v("sendOrder",sInsertions);
		        
		        	/** start sending files **/
				String sLine;
				boolean result = false;
				String str;
				
				for (int i=0; i<aFiles.size(); i++) {
					result = false;
					try {
						// Cutting at the first underscore removes only the digit prefix, leaving
						// the stored file name.
						String sFile = Environment.getExternalStorageDirectory() + "/" +sGlobalStampWorldDir +"/"+ aFiles.get(i).substring(aFiles.get(i).indexOf("_")+1);
						FileInputStream input = new FileInputStream(sFile);
						BufferedReader inf = new BufferedReader(new InputStreamReader(input));
						try {
							while((sLine = inf.readLine())!=null){  
								String urlLine = URLEncoder.encode(sLine, "utf-8");
									
							    Log.v("line=",sLine);
							    // Each line is sent in its own GET request. The reply is read to
							    // the end and only logged.
							    URL urlf = new URL(sStampServer+"stampworld_f.php?"+ sDbgParam + "f="+aFiles.get(i)+"&line="+urlLine);
								BufferedReader in = new BufferedReader(
										new InputStreamReader(urlf.openStream()));
								while ((str = in.readLine()) != null) {
		                            Log.v(" tag \r\n", str);
								}
								in.close();
							}
							// the whole file has been sent
							result = true;
							inf.close();
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();	
					}
				
			    	// A failed or missing file marks the whole order as failed, but the other
			    	// files and the order request still go out.
			    	if (!result) bSentOK = false;
				}
				/** end sending files **/
				String sCode = generateCode(aServices.get(k));
				String sUrl = sStampServer + "stampworld_order.php?code="+sCode;
		        sUrl += sInsertions; 
		        // Only the buyer fields are URL-encoded. The item fields were added as built
		        // above.
		        sUrl += "&email="+URLEncoder.encode(sEmail, "utf-8")+"&phone="+URLEncoder.encode(sPhoneNumber, "utf-8")+"&name="+URLEncoder.encode(sName, "utf-8")
		        		+"&surname="+URLEncoder.encode(sSurname, "utf-8")+"&company="+URLEncoder.encode(sCompany, "utf-8")+"&address="+URLEncoder.encode(sAddress, "utf-8")
		        		+"&postal="+URLEncoder.encode(sPostalCode, "utf-8")+"&city="+URLEncoder.encode(sCity, "utf-8")+"&country="+URLEncoder.encode(sCountry, "utf-8")
		        		+"&state="+URLEncoder.encode(sState, "utf-8");
		        URL url = new URL(sUrl);
		    	
		        Log.v(" tag ", sUrl);
		        
				BufferedReader in = new BufferedReader(
		                                new InputStreamReader(url.openStream()));
		                              
		        while ((str = in.readLine()) != null) {
		            Log.v(" tag \r\n", str);
		        }
		        in.close();
		        
		        Calendar c = Calendar.getInstance();
    			String sMonth = ""+(c.get(Calendar.MONTH)+1);
    			String sDate = c.get(Calendar.YEAR) + sMonth + c.get(Calendar.DAY_OF_MONTH) + c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND);
    			// One order file per service, named from the time at which it is written.
    			String sFile = Environment.getExternalStorageDirectory() + "/" + sGlobalStampWorldDir + "/order_"+ sDate + ".swo";
    		    File fileOrder = new File(sFile);
    		   	FileWriter orderwriter;
    		   	orderwriter = new FileWriter(fileOrder);
    		    BufferedWriter outo = new BufferedWriter(orderwriter);
    		    
    		    outo.write("<manufacturer>" + aServices.get(k) + "</manufacturer>\r\n");
    		    
    		    outo.write(sSaveItems);
    		    outo.write("<customer>\r\n");
    		    outo.write("   <email>" + sEmail + "</email>\r\n");
    		    outo.write("   <phone>" + sPhoneNumber + "</phone>\r\n");
    		    outo.write("   <name>" + sName + "</name>\r\n");
    		    outo.write("   <surname>" + sSurname + "</surname>\r\n");
    		    outo.write("   <company>" + sCompany + "</company>\r\n");
    		    outo.write("   <address>" + sAddress + "</address>\r\n");
    		    outo.write("   <postal>" + sPostalCode + "</postal>\r\n");
    		    outo.write("   <city>" + sCity + "</city>\r\n");
    		    outo.write("   <country>" + sCountry + "</country>\r\n");
    		    outo.write("   <state>" + sState + "</state>\r\n");
    		    outo.write("</customer>\r\n");
        		outo.close();
    		   	
    		   	// Integer division sets the steps. With 3 services the bar moves to 33, 66, then
    		   	// 99.
    		   	dlg.setProgress(100 / aServices.size() * (k+1));
        	}
    	} 
        catch(Exception e) 
    	{
    		e.printStackTrace();
    		Log.v(" tag ", "error"+e);
    		bSentOK = false;
    	}
        
		return bSentOK;
	}

	/**
	 * Accepts an edit only if the text it would produce parses as an integer within the bounds.
	 */
	public class InputFilterMinMax implements InputFilter {
	
		 private int min, max;
	
		 public InputFilterMinMax(int min, int max) {
		     this.min = min;
		     this.max = max;
		 }
	
		 public InputFilterMinMax(String min, String max) {
		     this.min = Integer.parseInt(min);
		     this.max = Integer.parseInt(max);
		 }
	
		 @Override
		 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		     try {
		         // Builds the would-be text: what comes before the edit, then the inserted text,
		         // then what comes after.
		         int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
		         if (isInRange(min, max, input))
		             return null;
		     } catch (NumberFormatException nfe) { }
		     // Returning "" drops the insertion. For a deletion the inserted text is already
		     // empty, so the deletion still happens.
		     return "";
		 }
	
		 private boolean isInRange(int a, int b, int c) {
		     // Works with bounds in either order: (1,999,5) and (999,1,5) both accept 5.
		     return b > a ? c >= a && c <= b : c >= b && c <= a;
		 }
	
	}
	
	/**
	 * If s has at least n characters, opt is inserted after the first n. If the result then has at
	 * least 2n-1 characters, it is cut to 2n-4 characters plus "...". With n=10, a 25-character s
	 * and a one-character opt, the result is its first 16 characters plus "...".
	 */
	public String string2Cut(String s, int n, String opt) {
		if (s.length() > (n-1)) s = s.substring(0,n) + opt + s.substring(n);
		if (s.length() > (2*n-1)) s = s.substring(0,2*n-4) + "...";
		return s;
	}
	
	public String stringCut(String s, int l) {
		// Strings of l or more characters become the first l-4 characters plus "...", so the
		// result never exceeds l-1. With l=25, a 30-character string becomes 24 characters.
		if (s.length() > (l-1)) s = s.substring(0,l-4) + "...";
		return s;
	}
	
	// Builds a random 50-letter code with six marker positions, the service name and the current month embedded in it
	public String generateCode(String sService) {
		
		// The code is 50 letters long. The fixed positions written below all lie inside it, as
		// long as the service name has at most 20 characters.
		String ret = "";
		int[] v = {-1,-1,-1,-1,-1,-1};
		
		Random myRandom = new Random();
		int b = 0;
		int vx = 0;
		for (int i=0; i<50; i++) {
			// Values from 0 to 24 give letters A to Y. Up to six distinct values from 9 to 24 are
			// kept as markers while the letters are made.
			b = myRandom.nextInt(25);
			if (vx < 6 && b > 8 && b != v[0] && b != v[1] && b != v[2] && b != v[3] && b != v[4] && b != v[5]) {
				v[vx++] = b;
			}
			ret += (char)(b+65);
		}
		// Keeps drawing until all six distinct markers exist.
		while (v[5] == -1) {
			b = myRandom.nextInt(25);
			if (b > 8 && b != v[0] && b != v[1] && b != v[2] && b != v[3] && b != v[4] && b != v[5]) {
				v[vx++] = b;
			}
		}
		// The marker letters go in positions 1 to 6, in pairs in swapped order.
		ret = replaceCharAt(ret, 2, (char)(v[0] + 65));
		ret = replaceCharAt(ret, 1, (char)(v[1] + 65));
		ret = replaceCharAt(ret, 4, (char)(v[2] + 65));
		ret = replaceCharAt(ret, 3, (char)(v[3] + 65));
		ret = replaceCharAt(ret, 6, (char)(v[4] + 65));
		ret = replaceCharAt(ret, 5, (char)(v[5] + 65));
		
		// Each marker picks an even position from 18 to 48 for a fixed letter. The markers are
		// distinct, so these six positions never collide.
		ret = replaceCharAt(ret, v[0]*2, 'G');
		ret = replaceCharAt(ret, v[1]*2, 'I');
		ret = replaceCharAt(ret, v[2]*2, 'N');
		ret = replaceCharAt(ret, v[3]*2, 'G');
		ret = replaceCharAt(ret, v[4]*2, 'E');
		ret = replaceCharAt(ret, v[5]*2, 'R');
		
		// Position 9 holds the service name's length as a letter, so a length of 3 gives 'D'.
		ret = replaceCharAt(ret, 9,(char)(sService.length()+65));
		for (int i=0; i<sService.length(); i++) {
			// Each character, shifted down by 32 (lowercase ASCII to uppercase), goes in odd
			// positions from 11 on, so it never overwrites a marker position. A name of more than
			// 20 characters would reach index 51 and throw.
			ret = replaceCharAt(ret, i*2+11, (char)(sService.charAt(i)-32));
		}
		
		Calendar c = Calendar.getInstance(); 
		
		// Position 8 holds the month as a letter, with January as 'A'.
		ret = replaceCharAt(ret, 8,(char)(c.get(Calendar.MONTH)+65));
		
		return ret;
	}
	
	/**
	 * pos must be inside s, or setCharAt throws an IndexOutOfBoundsException.
	 */
	public static String replaceCharAt(String s, int pos, char c) {
		  StringBuffer buf = new StringBuffer( s );
		  buf.setCharAt( pos, c );
		  return buf.toString( );
	}
	
}
