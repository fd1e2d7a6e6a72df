/*
 * Main activity and hub of a step-by-step stamp ordering flow: the user picks a group, then a
 * manufacturer or a shape, a body, body and ink colours, a service provider and finally a design.
 * Each step is a separate activity launched with startActivityForResult and one of the request
 * codes below. onActivityResult moves to the next step on RESULT_OK, or on cancel reopens the
 * previous one. One SWStamp, swCurrStampObj, collects the choices along the way. When the designer
 * returns, that object joins the static basket and a fresh object takes over the country, search
 * area, server address, group, debug and worldwide-search settings. The server address is fetched
 * on a background thread at start-up, and the search area and debug mode come from the setup
 * screen.
 */
package si.valnerex.stampworldapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class StampWorld extends Activity {

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult. Each must
	 * stay distinct, because the handler tests every code in its own if block and two equal codes
	 * would run both branches.
	 */
	public static final int MENU_MANUFACTURER = 1;
	public static final int MENU_SHAPE = 2;
	public static final int MENU_BODY = 3;
	public static final int MENU_SIZE = 4;
	public static final int STAMP_EXTRA = 5;
	public static final int MENU_SERVICE = 7;
	public static final int MENU_BASKET = 9;
	public static final int STAMP_DESIGNER = 10;
	public static final int MENU_BUYER = 11;
	public static final int LOAD_FILE = 12;
	public static final int MENU_SETUP = 19;
	public static final int MENU_SHAPE_ALL = 21; // search by shape all manufacturers
	public static final int MENU_HELPMAIN = 900; // help main

	/**
	 * Builder created once in onCreate with an OK button and reused by about_dlg, which only
	 * replaces its message, title and icon before showing it.
	 */
	AlertDialog.Builder alertbox;

	/**
	 * Language captured in onCreate. It stays null until then, which is why onConfigurationChanged
	 * checks it before reapplying it.
	 */
	private Locale locale = null;
	private Configuration config = null;

	/**
	 * Static, so the basket lives as long as the process and survives this activity being
	 * recreated. Position i in this list matches the extras suffixed with i that StampBasket sends
	 * and that the MENU_BASKET result reads back.
	 */
	public static ArrayList<SWStamp> aStampBasket = new ArrayList<SWStamp>();

	/**
	 * The stamp being assembled. Every step reads its settings from this object and the results
	 * write back into it.
	 */
	public SWStamp swCurrStampObj = null;

	public TextView tSelectStamp;
	public Button btnManufacturer, btnShape, btnSize, btnBasket, btnTemplate;
	private RadioGroup rgToggle;

	/**
	 * Name of the app folder created under external storage in onCreate.
	 */
	public String sGlobalStampWorldDir = "stampworldapp";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// form directories here
		File root = Environment.getExternalStorageDirectory();
		// mkdirs also creates missing parents, and its result is ignored, so a folder that already
		// exists is not an error.
		File stampWorldDirectory = new File(root, sGlobalStampWorldDir);
		stampWorldDirectory.mkdirs();

		swCurrStampObj = new SWStamp();

		// get network country/iso
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The network country code becomes the default search area and is sent as "state" to the
		// service step.
		swCurrStampObj.setCountryISO(tm.getNetworkCountryIso());

		// An empty search code means worldwide search. Otherwise searches are limited to the
		// network country.
		if (swCurrStampObj.getGlobalSearch())
			swCurrStampObj.setSearchISO("");
		else
			swCurrStampObj.setSearchISO(swCurrStampObj.getCountryISO());

		// reapply the current language as app locale
		config = getBaseContext().getResources().getConfiguration();
		// Builds a locale from the language part only, so any country variant of the current
		// locale is dropped before it is reapplied.
		locale = new Locale(config.locale.getLanguage());
		config.locale = locale;
		getBaseContext()
				.getResources()
				.updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());

		tSelectStamp = (TextView) findViewById(R.id.SelectStamp);

		btnBasket = (Button) findViewById(R.id.BtnBasket);
		btnBasket.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StampBasket();
			}
		});

		btnManufacturer = (Button) findViewById(R.id.BtnByManufacturer);
		btnManufacturer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ByManufacturerMenu();
			}
		});

		btnShape = (Button) findViewById(R.id.BtnByShape);
		btnShape.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the manufacturer makes ByShapeAllMenu send the placeholder
				// "unknown_union", so shapes from every manufacturer are listed.
				swCurrStampObj.setManufacturer(""); // find all regardless of
													// manufacturer
				ByShapeAllMenu();
			}
		});

		btnTemplate = (Button) findViewById(R.id.BtnTemplate);

		// Stays disabled until the setup screen returns debug mode, which enables it in the
		// MENU_SETUP branch.
		btnTemplate.setEnabled(false); // disable loading graphics
		btnTemplate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// file dialog
				Intent i = new Intent(StampWorld.this, LoadDialog.class);
				// The LOAD_FILE result stores the chosen file name as the stamp image, and Design
				// later passes it to the designer.
				startActivityForResult(i, LOAD_FILE);
			}
		});

		rgToggle = (RadioGroup) findViewById(R.id.rgToggle);
		rgToggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio button to a three-letter group code, which every step receives
				// as the "group" extra.
				if (checkedId == R.id.rbRegular)
					swCurrStampObj.setGroup("REG");
				if (checkedId == R.id.rbPocket)
					swCurrStampObj.setGroup("POC");
				if (checkedId == R.id.rbDater)
					swCurrStampObj.setGroup("DAT");
				if (checkedId == R.id.rbOffice)
					swCurrStampObj.setGroup("OFF");
				if (checkedId == R.id.rbSpareparts)
					swCurrStampObj.setGroup("SPP");
			}
		});

		// select the radio button matching the current group
		if (swCurrStampObj.getGroup().equals("REG"))
			rgToggle.check(R.id.rbRegular);
		// Calling check fires the listener above, which writes the same code back. A group
		// matching none of the five codes leaves no button checked.
		if (swCurrStampObj.getGroup().equals("POC"))
			rgToggle.check(R.id.rbPocket);
		if (swCurrStampObj.getGroup().equals("DAT"))
			rgToggle.check(R.id.rbDater);
		if (swCurrStampObj.getGroup().equals("OFF"))
			rgToggle.check(R.id.rbOffice);
		if (swCurrStampObj.getGroup().equals("SPP"))
			rgToggle.check(R.id.rbSpareparts);

		// Shared dialog builder whose OK button only closes the dialog.
		alertbox = new AlertDialog.Builder(this);
		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		// retrieve current server URL off the main thread, fall back to the backup host on failure
		new Thread() { public void run() {
		// Runs on its own thread, so a step started before it finishes sees the server address the
		// stamp object held earlier. Any IOException from the primary host, including an
		// unreachable network, falls back to the backup host. If both fail, the address is left as
		// it was.
		try {
			URL url = new URL("http://www.stamp-service.example/stampworld_server.php");
			BufferedReader in = new BufferedReader(new InputStreamReader(
					url.openStream()));
			String str;
			while ((str = in.readLine()) != null) {
				Log.v("stamp-service.example says", str);
				// Every line read overwrites the address, so the last line of the response wins.
				swCurrStampObj.setServerURL(str);
			}
			in.close();
		} catch (MalformedURLException me) {
			try {
				URL url = new URL("http://www.backup-service.example/stampworld_server.php");
				BufferedReader in = new BufferedReader(new InputStreamReader(
						url.openStream()));
				String str;
				while ((str = in.readLine()) != null) {
					Log.v("backup-service.example  says", str);
					swCurrStampObj.setServerURL(str);
				}
				in.close();
			} catch (IOException e) {
				Log.v("tag", "no service");
			}
		} catch (IOException e) {
			try {
				URL url = new URL("http://www.backup-service.example/stampworld_server.php");
				BufferedReader in = new BufferedReader(new InputStreamReader(
						url.openStream()));
				String str;
				while ((str = in.readLine()) != null) {
					Log.v("backup-service.example  says", str);
					swCurrStampObj.setServerURL(str);
				}
				in.close();
			} catch (IOException e2) {
				Log.v("tag", "no service");
			}
		}
		} }.start();

	}

	/**
	 * Every field is stored as a string. Booleans and ints are turned into text with "" + value,
	 * and onRestoreInstanceState parses them back, so the keys here must match the ones read
	 * there.
	 */
	public void onSaveInstanceState(Bundle savedState) {
		// save important variables here

		savedState.putString("debug", "" + swCurrStampObj.getDbg());
		savedState.putString("iso", swCurrStampObj.getCountryISO());
		savedState.putString("searchiso", swCurrStampObj.getSearchISO());
		savedState.putString("globalsearch", ""
				+ swCurrStampObj.getGlobalSearch());
		savedState.putString("server", swCurrStampObj.getServerURL());

		savedState.putString("group", swCurrStampObj.getGroup());
		savedState.putString("manuf", swCurrStampObj.getManufacturer());
		savedState.putString("shape", swCurrStampObj.getShape());
		savedState.putString("body", swCurrStampObj.getBody());
		savedState.putString("service", swCurrStampObj.getService());
		savedState.putString("bodycolor", swCurrStampObj.getBodyColor());
		savedState.putString("inkcolor", swCurrStampObj.getInkColor());
		savedState.putString("filename", "" + swCurrStampObj.getFileName());
		savedState.putString("price", "" + swCurrStampObj.getPrice());
		savedState.putString("priceunit", swCurrStampObj.getPriceUnit());
		savedState.putString("delivery", "" + swCurrStampObj.getDelivery());
		savedState.putString("deliverylocal", ""
				+ swCurrStampObj.getDeliveryLocal());
		savedState.putString("deliveryglobal", ""
				+ swCurrStampObj.getDeliveryGlobal());
		savedState.putString("deliveryunit", ""
				+ swCurrStampObj.getDeliveryUnit());

		super.onSaveInstanceState(savedState);
	}

	/**
	 * The flags become true only for the exact text "true". The int fields go through
	 * Integer.valueOf, so text that is not a number throws NumberFormatException.
	 */
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);

		swCurrStampObj.setDbg(savedState.getString("debug").equals("true"));
		swCurrStampObj.setCountryISO(savedState.getString("iso"));
		swCurrStampObj.setSearchISO(savedState.getString("searchiso"));
		swCurrStampObj.setGlobalSearch(savedState.getString("globalsearch")
				.equals("true"));
		swCurrStampObj.setServerURL(savedState.getString("server"));

		swCurrStampObj.setGroup(savedState.getString("group"));
		swCurrStampObj.setManufacturer(savedState.getString("manuf"));
		swCurrStampObj.setShape(savedState.getString("shape"));
		swCurrStampObj.setBody(savedState.getString("body"));
		swCurrStampObj.setService(savedState.getString("service"));
		swCurrStampObj.setBodyColor(savedState.getString("bodycolor"));
		swCurrStampObj.setInkColor(savedState.getString("inkcolor"));
		swCurrStampObj.setFileName(savedState.getString("filename"));

		// For example, a price saved as "150" comes back as the int 150.
		swCurrStampObj.setPrice(Integer.valueOf(savedState.getString("price")));
		swCurrStampObj.setPriceUnit(savedState.getString("priceunit"));
		swCurrStampObj.setDelivery(Integer.valueOf(savedState
				.getString("delivery")));
		swCurrStampObj.setDeliveryLocal(Integer.valueOf(savedState
				.getString("deliverylocal")));
		swCurrStampObj.setDeliveryGlobal(Integer.valueOf(savedState
				.getString("deliveryglobal")));
		swCurrStampObj.setDeliveryUnit(savedState.getString("deliveryunit"));
	}

	/**
	 * When a configuration change is delivered here, the stored language is put back into the new
	 * configuration and set as the JVM default. This keeps later resource lookups in the same
	 * language.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (locale != null) {
			newConfig.locale = locale;
			Locale.setDefault(locale);
			config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							newConfig,
							getBaseContext().getResources()
									.getDisplayMetrics());
		}
	}

	/**
	 * First step of the manufacturer path. "state" carries the search code, which is empty for
	 * worldwide search.
	 */
	public void ByManufacturerMenu() {
		Intent i = new Intent(this, StampByManufacturer.class);
		i.putExtra("group", swCurrStampObj.getGroup());
		i.putExtra("state", swCurrStampObj.getSearchISO());
		i.putExtra("stampserver", swCurrStampObj.getServerURL());
		i.putExtra("debug", "" + swCurrStampObj.getDbg());
		startActivityForResult(i, MENU_MANUFACTURER);
	}

	/**
	 * Same extras as ByShapeAllMenu. Only the request code differs, and it decides what cancelling
	 * does: MENU_SHAPE reopens the manufacturer list, MENU_SHAPE_ALL simply returns to this
	 * screen.
	 */
	public void ByShapeMenu() {
		// shapes for the selected manufacturer
		Intent i = new Intent(this, StampByShape.class);

		String sManu = swCurrStampObj.getManufacturer();
		if (sManu.equals(""))
			sManu = "unknown_union"; // show shapes for all manufacturers

		// Clears any earlier shape so a new choice starts from nothing.
		swCurrStampObj.setShape("");

		i.putExtra("group", swCurrStampObj.getGroup());
		i.putExtra("manufacturer", sManu);

		i.putExtra("state", swCurrStampObj.getSearchISO());
		i.putExtra("stampserver", swCurrStampObj.getServerURL());
		i.putExtra("debug", "" + swCurrStampObj.getDbg());
		startActivityForResult(i, MENU_SHAPE);
	}

	public void ByShapeAllMenu() {
		// regardless of manufacturer selected
		Intent i = new Intent(this, StampByShape.class);

		String sManu = swCurrStampObj.getManufacturer();
		if (sManu.equals(""))
			sManu = "unknown_union"; // show shapes for all manufacturers

		swCurrStampObj.setShape("");

		i.putExtra("group", swCurrStampObj.getGroup());
		i.putExtra("manufacturer", sManu);

		i.putExtra("state", swCurrStampObj.getSearchISO());
		i.putExtra("stampserver", swCurrStampObj.getServerURL());
		i.putExtra("debug", "" + swCurrStampObj.getDbg());
		startActivityForResult(i, MENU_SHAPE_ALL);
	}

	/**
	 * Empty arguments are replaced by search-all placeholders, so BodiesMenu("", "", "") sends
	 * unknown_union, unknown_shape and unknown_size. When called from the shape results, shape is
	 * the full name such as "Round", not the letter code.
	 */
	public void BodiesMenu(String manu, String shape, String size) {
		Intent i = new Intent(this, StampBodies.class);
		// if no manufacturer is selected then search all manufacturers
		// do the same with shape
		if ("".equals(manu))
			manu = "unknown_union";
		if ("".equals(shape))
			shape = "unknown_shape";
		if ("".equals(size))
			size = "unknown_size";

		i.putExtra("state", swCurrStampObj.getSearchISO());
		i.putExtra("stampserver", swCurrStampObj.getServerURL());
		i.putExtra("debug", "" + swCurrStampObj.getDbg());

		i.putExtra("group", swCurrStampObj.getGroup());
		i.putExtra("manufacturer", manu);
		i.putExtra("shape", shape);
		i.putExtra("size", size);
		startActivityForResult(i, MENU_BODY);
	}

	/**
	 * Passes the body data string from the bodies step through unchanged as "stampdata". The shape
	 * sent is the one-letter code stored by the shape results.
	 */
	public void StampExtra(String msg) {
		Intent i = new Intent(this, StampExtra.class);
		String sManu = swCurrStampObj.getManufacturer();
		if (sManu.equals(""))
			sManu = "unknown_union"; // shape is search all manufacturers
		i.putExtra("group", swCurrStampObj.getGroup());
		i.putExtra("manu", sManu);
		i.putExtra("shape", swCurrStampObj.getShape());
		i.putExtra("stampdata", msg);

		i.putExtra("stampobj_body", swCurrStampObj.getBody());

		i.putExtra("state", swCurrStampObj.getSearchISO());
		i.putExtra("stampserver", swCurrStampObj.getServerURL());
		i.putExtra("debug", "" + swCurrStampObj.getDbg());
		startActivityForResult(i, STAMP_EXTRA);
	}

	/**
	 * Unlike the other steps, "state" here is the network country, and the search code goes in
	 * "statesearch". The colours arrive both as parameters and from the stamp object; both hold
	 * the same values once STAMP_EXTRA has stored them.
	 */
	public void StampService(String sStampData, String sBodyColor,
			String sInkColor) {
		// select a service provider from list
		Intent iService = new Intent(this, StampService.class);
		iService.putExtra("stampdata", sStampData);
		iService.putExtra("bodycolor", sBodyColor);
		iService.putExtra("inkcolor", sInkColor);
		iService.putExtra("state", swCurrStampObj.getCountryISO());
		iService.putExtra("stampserver", swCurrStampObj.getServerURL());
		iService.putExtra("debug", "" + swCurrStampObj.getDbg());
		iService.putExtra("statesearch", swCurrStampObj.getSearchISO());

		iService.putExtra("stampobj_body", swCurrStampObj.getBody());
		iService.putExtra("stampobj_bodycolor", swCurrStampObj.getBodyColor());
		iService.putExtra("stampobj_inkcolor", swCurrStampObj.getInkColor());

		startActivityForResult(iService, MENU_SERVICE);
	}

	/**
	 * Empty stamp data skips everything, so no designer is opened.
	 */
	public void Design(String sStampData, String sBodyColor, String sInkColor) {

		// parse stamp str here
		// pass stamp params to drawer
		if (!sStampData.equals("")) {

			// Expects "name; WxHmm ...". For "Body 40; 38x14mm x", sn is "Body 40", sw starts two
			// characters after ';' and ends at "mm ", giving "38x14", and the split on 'x' gives
			// sh "14" and sw "38". If "; ", "mm " or 'x' is absent, indexOf returns -1 and
			// substring throws.
			String sn = sStampData.substring(0, sStampData.indexOf(";"));
			String sw = sStampData.substring(sStampData.indexOf(";") + 2,
					sStampData.indexOf("mm "));
			String sh = sw.substring(sw.indexOf("x") + 1);
			sw = sw.substring(0, sw.indexOf("x"));

			// launch designer with stamp data
			Intent intent = new Intent(StampWorld.this, StampDesigner.class);
			intent.putExtra("stampName", sn);
			intent.putExtra("stampWidth", sw);
			intent.putExtra("stampHeight", sh);
			intent.putExtra("stampShape", swCurrStampObj.getShape());
			intent.putExtra("stampBodyClr", sBodyColor);
			intent.putExtra("stampInkClr", sInkColor);
			// a design chosen on the main screen opens in the designer
			if (swCurrStampObj.getImage() != null) {
				// A path starting with "/" is treated as the user's own file. Any other name is
				// treated as a built-in template.
				intent.putExtra("filetype", swCurrStampObj.getImage().startsWith("/") ? "userfile" : "template");
				intent.putExtra("filename", swCurrStampObj.getImage());
			}

			// read extra designer parameters for the body from the server off the main thread, then start the designer
			new Thread() { public void run() {
			// Spaces in the body name become underscores for the query. Each response line
			// starting with the 11-character "<stampnest>" carries "key;value" and becomes one
			// extra, so "<stampnest>border;2" adds the extra "border" with the value "2".
			try {
				String sBodyNameU = sn.replaceAll(" ", "_");
				URL uPictDim = new URL(swCurrStampObj.getServerURL()
						+ "stampworld_b.php?body=" + sBodyNameU);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						uPictDim.openStream()));
				String str;
				while ((str = in.readLine()) != null) {
					if (str.startsWith("<stampnest>")) {
						String res = str.substring(11);
						intent.putExtra(res.substring(0, res.indexOf(";")),
								res.substring(res.indexOf(";") + 1));
					}
				}
				in.close();
			} catch (MalformedURLException e) {
				// The toast must go through runOnUiThread because this code runs on the background
				// thread.
				runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(StampWorld.this, "error" + e, Toast.LENGTH_SHORT)
						.show();
				} });
				e.printStackTrace();
			} catch (IOException e) {
				runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(StampWorld.this, "error" + e, Toast.LENGTH_SHORT)
						.show();
				} });
				e.printStackTrace();
			}
			// Runs whether or not the request succeeded, so a server failure only loses the extra
			// parameters and shows a toast.
			runOnUiThread(new Runnable() { public void run() {
			startActivityForResult(intent, STAMP_DESIGNER);
			} });
			} }.start();
		}

	}

	/**
	 * Turns the basket into indexed string extras plus a total in "stampsin". Two stamps produce
	 * keys ending in 0 and 1 and "stampsin" = "2", which the MENU_BASKET result relies on when
	 * reading counts back.
	 */
	public void StampBasket() {
		Intent iBasket = new Intent(this, StampBasket.class);

		// add all basket objects here

		int i = 0;
		for (SWStamp sws : aStampBasket) {
			iBasket.putExtra("body" + i, sws.getBody());
			iBasket.putExtra("bodycolor" + i, sws.getBodyColor());
			iBasket.putExtra("inkcolor" + i, sws.getInkColor());
			iBasket.putExtra("count" + i, "" + sws.getCount());
			iBasket.putExtra("enabled" + i, "" + sws.getEnabled());

			iBasket.putExtra("stampfile" + i, "" + sws.getFileName());
			iBasket.putExtra("stampservice" + i, "" + sws.getService());
			iBasket.putExtra("stampprice" + i, "" + sws.getPrice());
			iBasket.putExtra("stamppriceunit" + i, "" + sws.getPriceUnit());
			iBasket.putExtra("stampdelivery" + i, "" + sws.getDelivery());
			iBasket.putExtra("stampdelloc" + i, "" + sws.getDeliveryLocal());
			iBasket.putExtra("stampdelglo" + i, "" + sws.getDeliveryGlobal());
			iBasket.putExtra("stampdelunit" + i, "" + sws.getDeliveryUnit());

			Log.v("basket data", "stampservice" + i + " " + sws.getService());
			Log.v("basket data", "body" + i + " " + sws.getBody());
			Log.v("basket data", "file" + i + " " + sws.getFileName());

			i++;
		}

		iBasket.putExtra("stampsin", "" + i);

		iBasket.putExtra("stampserver", swCurrStampObj.getServerURL());
		iBasket.putExtra("debug", "" + swCurrStampObj.getDbg());

		startActivityForResult(iBasket, MENU_BASKET);
	}

	/**
	 * Each request code is checked in a separate if block rather than else-if. The cancel branches
	 * read the extras that each step puts back into its result intent.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// An empty "state" from the manufacturer list means it switched to worldwide search, so
		// the stamp object switches too.
		if (resultCode == Activity.RESULT_OK && requestCode == MENU_MANUFACTURER) {
			// MANUFACTURERS OK
			// return manufacturer here
			swCurrStampObj.setManufacturer(data
					.getStringExtra("manufacturer"));
			// if globalsearch return manufacturers from all countries
			if (data.getStringExtra("state").equals("")) {
				swCurrStampObj.setGlobalSearch(true);
				swCurrStampObj.setSearchISO("");
			}
			// if manufacturer not selected; do nothing when returned from list
			if (!swCurrStampObj.getManufacturer().equals(""))
				ByShapeMenu();
		}

		if (requestCode == MENU_SHAPE) {

			if (resultCode == Activity.RESULT_OK) {
				// SHAPES OK
				String manu = data.getStringExtra("manufacturer");
				String shape = data.getStringExtra("shape");
				// Maps the shape name to a letter code, with "R" for any other name; for example,
				// "Oval" becomes "E". The full name, not the letter, is then passed to BodiesMenu.
				String sh = "R";
				if (shape.equals("Rectangular"))
					sh = "R";
				if (shape.equals("Square"))
					sh = "S";
				if (shape.equals("Round"))
					sh = "C";
				if (shape.equals("Oval"))
					sh = "E";
				if (shape.equals("Triangular"))
					sh = "T";
				swCurrStampObj.setShape(sh);
				// if shape not selected; do nothing when returned from list

				if (!manu.equals("") && !shape.equals(""))
					BodiesMenu(manu, shape, "");

			} else {
				// handle cancelled menu here (back to manufacturers)
				ByManufacturerMenu(); // go back to manufacturers
			}
		}

		// Cancelling here does nothing, which leaves the user on this screen.
		if (requestCode == MENU_SHAPE_ALL) {

			// do the same for shapes selected from all manufacturers
			if (resultCode == Activity.RESULT_OK) {
				// SHAPES OK
				String manu = data.getStringExtra("manufacturer");
				String shape = data.getStringExtra("shape");
				String sh = "R";
				if (shape.equals("Rectangular"))
					sh = "R";
				if (shape.equals("Square"))
					sh = "S";
				if (shape.equals("Round"))
					sh = "C";
				if (shape.equals("Oval"))
					sh = "E";
				if (shape.equals("Triangular"))
					sh = "T";
				swCurrStampObj.setShape(sh);
				// if shape not selected; do nothing when returned from list

				if (!manu.equals("") && !shape.equals(""))
					BodiesMenu(manu, shape, "");

			}
		}

		if (requestCode == MENU_BODY) {

			if (resultCode == Activity.RESULT_OK) {
				// stamp data came back
				String msg = data.getStringExtra("returnedData");
				// The body is the text before the first ';', so "Body 40; 38x14mm x" stores "Body
				// 40". The whole string is then passed on.
				if (!msg.equals("")) {
					// extract body from returned data here
					swCurrStampObj
							.setBody(msg.substring(0, msg.indexOf(";")));
					StampExtra(msg);
				}
			} else {
				// handle cancelled bodies here (back to shapes)
				String manu = data.getStringExtra("manufacturer");
				// The bodies step echoes the manufacturer. The placeholder "unknown_union" means
				// the all-shapes path was taken, so that list is reopened.
				if (manu.equals("unknown_union")) {
					ByShapeAllMenu();
				} else {
					ByShapeMenu();
				}
			}
		}

		// The colours are stored before moving on, because StampService also reads them from the
		// stamp object.
		if (requestCode == STAMP_EXTRA) {

			if (resultCode == Activity.RESULT_OK) {
				String msg = data.getStringExtra("stampdata");
				String sBodyColor = data.getStringExtra("bodycolor");
				String sInkColor = data.getStringExtra("inkcolor");

				swCurrStampObj.setBodyColor(sBodyColor);
				swCurrStampObj.setInkColor(sInkColor);

				// continue to services

				if (!msg.equals("")) {
					StampService(msg, sBodyColor, sInkColor);
				}

			} else {
				// handle cancelled extras here (back to bodies)

				String manu = data.getStringExtra("manu");
				String shape = data.getStringExtra("shape");

				// The shape returned here is the one-letter code that StampExtra was given, and it
				// is passed to BodiesMenu as is.
				BodiesMenu(manu, shape, "");
			}

		}

		if (requestCode == MENU_SERVICE) {
			if (resultCode == Activity.RESULT_OK) {

				String msg = data.getStringExtra("stampdata");

				// update data to stampobj here

				String sBodyClr = data.getStringExtra("service_bodycolor");
				String sInkClr = data.getStringExtra("service_inkcolor");
				String sService = data.getStringExtra("service_service");
				String sPrice = data.getStringExtra("service_price");
				String sPriceUnit = data.getStringExtra("service_priceunit");
				String sDeliveryLocal = data
						.getStringExtra("service_deliverylocal");
				String sDeliveryGlobal = data
						.getStringExtra("service_deliveryglobal");
				String sDelivery = data.getStringExtra("service_delivery");
				String sDeliveryUnit = data.getStringExtra("service_deliveryunit");

				// store other service parameters in the stamp object

				swCurrStampObj.setService(sService);
				// Integer.valueOf throws NumberFormatException if the service step returns a price
				// or delivery value that is not a number.
				swCurrStampObj.setPrice(Integer.valueOf(sPrice));
				swCurrStampObj.setDeliveryLocal(Integer
						.valueOf(sDeliveryLocal));
				swCurrStampObj.setDeliveryGlobal(Integer
						.valueOf(sDeliveryGlobal));
				swCurrStampObj.setDeliveryUnit(sDeliveryUnit);
				swCurrStampObj.setDelivery(Integer.valueOf(sDelivery));
				swCurrStampObj.setPriceUnit(sPriceUnit);

				Design(msg, sBodyClr, sInkClr); // go to design
			} else {
				// handle cancelled service here (back to extra)
				String msg = data.getStringExtra("stampdata");

				StampExtra(msg);
			}
		}

		// The stamp is added to the basket by reference and the basket opens at once. Only after
		// that is swCurrStampObj replaced, so later choices cannot change the stored entry.
		// StampBasket reads only aStampBasket, so calling it before the replacement is fine.
		if (requestCode == STAMP_DESIGNER) { // return from stamp designer

			if (resultCode == Activity.RESULT_OK) {

				// add a file with name FILENAME to stampobj
				String sStampFile = data.getStringExtra("stampfile");

				swCurrStampObj.setFileName(sStampFile);

				// add stampobj to basket here
				aStampBasket.add(swCurrStampObj);

				// read data off swCurrStampObj
				String sISO = swCurrStampObj.getCountryISO();
				String sSISO = swCurrStampObj.getSearchISO();
				String sServerURL = swCurrStampObj.getServerURL();
				// Keeps the finished object so its group, debug and worldwide-search flags can be
				// copied after the field points to the new one.
				SWStamp swOld = swCurrStampObj;

				// restore any settings data
				// to new stampobj
				StampBasket();

				swCurrStampObj = new SWStamp();
				swCurrStampObj.setCountryISO(sISO);
				swCurrStampObj.setSearchISO(sSISO);
				swCurrStampObj.setServerURL(sServerURL);
				// the group shown, debug mode and worldwide search stay as they were
				swCurrStampObj.setGroup(swOld.getGroup());
				swCurrStampObj.setDbg(swOld.getDbg());
				swCurrStampObj.setGlobalSearch(swOld.getGlobalSearch());

			}
		}

		if (requestCode == MENU_BASKET) {

			if (resultCode == Activity.RESULT_OK) {

				// A count of 0 empties the basket. Otherwise counts and enabled flags are written
				// back by position, so the basket screen must keep the order StampBasket sent. A
				// count larger than the list makes get(i) throw IndexOutOfBoundsException, and
				// entries beyond the count are left as they were.
				int cnt = Integer
						.parseInt(data.getStringExtra("stampsin"));
				Log.v("result OK basket", "" + cnt);

				if (cnt == 0) {
					aStampBasket.clear();
				} else {
					// read counts and enabled flags back into the basket

					for (int i = 0; i < cnt; i++) {
						String sCnt = data.getStringExtra("count" + i);
						Log.v("result count", "" + sCnt);
						int nCnt = Integer.parseInt(sCnt);
						aStampBasket.get(i).setCount(nCnt);
						String sEnabled = data.getStringExtra("enabled" + i);
						if (sEnabled.equals("true"))
							aStampBasket.get(i).setEnabled(true);
						else
							aStampBasket.get(i).setEnabled(false);
					}

				}
			}

		}

		// Stores the chosen file name so the next Design call passes it to the designer.
		if (resultCode == Activity.RESULT_OK && requestCode == LOAD_FILE) {
			// keep the chosen design (template or saved file) for the designer
			swCurrStampObj.setImage(data.getStringExtra("filename"));
		}

		// Sets the search area from the "searchworld" flag. The debug value "debugland" switches
		// to the debug background and enables the file button; any other value reverts both.
		// getIdentifier looks up the backgrounds by name.
		if (requestCode == MENU_SETUP) {

			if (resultCode == Activity.RESULT_OK) {

				// grab search area from result
				swCurrStampObj.setGlobalSearch(data.getStringExtra(
						"searchworld").equals("true"));

				if (swCurrStampObj.getGlobalSearch())
					swCurrStampObj.setSearchISO("");
				else
					swCurrStampObj.setSearchISO(swCurrStampObj.getCountryISO());

				if (data.getStringExtra("debug").equals("debugland")) {
					swCurrStampObj.setDbg(true);
					LinearLayout ll00 = (LinearLayout) findViewById(R.id.LinearLayout00);
					ll00.setBackgroundResource(getResources().getIdentifier(
							"background2debug", "drawable",
							"si.valnerex.stampworldapp"));
					btnTemplate.setEnabled(true);

				} else {
					swCurrStampObj.setDbg(false);
					LinearLayout ll00 = (LinearLayout) findViewById(R.id.LinearLayout00);
					ll00.setBackgroundResource(getResources().getIdentifier(
							"background2", "drawable", "si.valnerex.stampworldapp"));
					btnTemplate.setEnabled(false);
				}

			}

		}

	}

	/**
	 * Every finish call, including the default back-key handling, first asks for confirmation. The
	 * dialog cannot be dismissed without choosing, and only "Yes" reaches quit.
	 */
	public void finish() { // redefines finish from activity
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

		alt_bld.setMessage(getString(R.string.doYouWantToClose))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								quit();
							}
						})
				.setNegativeButton(getString(R.string.No),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Action for 'NO' Button
								dialog.cancel();
							}
						});

		// Creating Alert Dialog
		AlertDialog alert = alt_bld.create();
		// Title for AlertDialog
		alert.setTitle("Stamp World");
		// Icon for AlertDialog
		alert.setIcon(R.drawable.icon);
		alert.show();

	}

	/**
	 * Calls the inherited finish directly, skipping the confirmation override above.
	 */
	public void quit() {
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Always returns true, so the menu is shown each time it is opened.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	// called when an item is selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // Handle item selection
		// Settings receives the current worldwide-search flag, and its result is handled in the
		// MENU_SETUP branch. Items not handled here fall back to the inherited handler.
		boolean fResult = true;
		switch (item.getItemId()) {

		case R.id.settings:
			Intent intent = new Intent(this, StampSetup.class);
			intent.putExtra("searchworld", "" + swCurrStampObj.getGlobalSearch());
			startActivityForResult(intent, MENU_SETUP);
			break;

		case R.id.about:
			about_dlg();
			break;

		case R.id.help:
			help_dlg();
			break;

		default:
			fResult = super.onOptionsItemSelected(item);
		}

		return fResult;
	}

	public void about_dlg() {

		int resID;
		// The title is built from the app_name and app_version string resources, looked up by name
		// and joined with a space. The shared builder keeps its OK button.
		resID = getResources().getIdentifier("app_name", "string",
				"si.valnerex.stampworldapp");
		String str2 = getResources().getString(resID);
		resID = getResources().getIdentifier("app_version", "string",
				"si.valnerex.stampworldapp");
		str2 = str2 + " " + getResources().getString(resID);

		String msg = "Example Studio, Jane Doe s.p.\n" + str2
				+ " \n(C) Example Studio 2011\nhttp://www.stamp-service.example/";

		alertbox.setMessage(msg);
		alertbox.setTitle(str2);
		alertbox.setIcon(R.drawable.icon);
		alertbox.show();
	}

	public void help_dlg() {

		// Started without a request code, so no result comes back to onActivityResult.
		Intent i = new Intent(this, HelpMain.class);
		startActivity(i);

	}

}
