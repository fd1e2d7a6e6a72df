/*
 * Offers a list of loadable files as buttons and returns the user's choice to the activity that
 * opened it. It has two lists: the user's own ".swa" files in the stampworldapp folder on external
 * storage, and bundled templates under the assets path "templates/<language>". One button switches
 * between the lists. Choosing an entry puts "filetype" and "filename" extras on the launching
 * intent and finishes with RESULT_OK. Back finishes with RESULT_CANCELED.
 */
package si.valnerex.stampworldapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class LoadDialog extends Activity {


	Intent iOwner;
	LinearLayout layout;
	TextView tvTemplates;
	String sBaseDir = Environment.getExternalStorageDirectory() + "/stampworldapp/";
	/**
	 * Also serves as the mode flag: equal to sBaseDir while the user's files are shown, and set to
	 * a longer path while templates are shown.
	 */
	String sDefSubdir = sBaseDir;
	Locale locale = null;
	Configuration config = null;
	String sMyStamps = null;
	String sTemplates = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loaddialog);

		iOwner = getIntent(); 

		config = getBaseContext().getResources().getConfiguration();
		// Built from the language alone, so it prints as a bare code such as "en". That code is
		// the folder name under "templates/".
		locale = new Locale(config.locale.getLanguage());

		// The strings are looked up by name at run time within this package's resources.
		int resID = getResources().getIdentifier("MyStamps", "string", "si.valnerex.stampworldapp");
		sMyStamps = getResources().getString(resID);

		resID = getResources().getIdentifier("Templates", "string", "si.valnerex.stampworldapp");
		sTemplates = getResources().getString(resID);

		tvTemplates = (TextView)findViewById(R.id.tvTemplates);
		tvTemplates.setText(sMyStamps+":");

		Button btnTemplates = (Button)findViewById(R.id.btnTemplates);
		btnTemplates.setOnClickListener(new Button.OnClickListener() { 
				public void onClick(View v) {

					// Each click flips the mode and relabels the button and heading, so the button
					// always names the other list.
					if (sDefSubdir.equals(sBaseDir)) {
						sDefSubdir = sBaseDir+locale+"/";
						btnTemplates.setText(sMyStamps);
						tvTemplates.setText(sTemplates+":");
						// The old buttons are removed first so the two lists never mix.
						layout.removeAllViews();
						templateList(new File(sDefSubdir));
					} else {
						sDefSubdir = sBaseDir;
						btnTemplates.setText(sTemplates);
						tvTemplates.setText(sMyStamps+":");
						layout.removeAllViews();
			  	    	stampList(new File(sDefSubdir));
					}
				}
		});


		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new Button.OnClickListener() { 
				public void onClick(View v) {

		           setResult(RESULT_CANCELED, iOwner);
			       finish();
               }
		});


		// Must be assigned before the stampList call below, which adds buttons to it.
		layout = (LinearLayout)findViewById(R.id.LinearLayout02);

		stampList(new File(sDefSubdir));


	} // end onCreate


	public void templateList(File sSubdir) {

		Log.v("assets files","locale="+locale);

		AssetManager assetManager = getAssets();
		String[] files = null;
		try
		{
	        // Lists the entries directly inside the language folder of the app's assets.
	        files = assetManager.list("templates/"+locale);
	    }
	    catch (IOException e)
	    {
	        Log.v("tag" , "error="+e.getMessage());
	    }
		int length = files.length;
		for (int i=0; i<length; ++i)
        {
            final String filename = files[i];


    		Button btn = new Button(this);
    		btn.setText(filename);
    		btn.setBackgroundResource(R.drawable.main_btn01);
    		btn.setOnClickListener(new Button.OnClickListener() {
    		               public void onClick(View v) { 

    		           setResult(RESULT_OK, iOwner);
    		           iOwner.putExtra("filetype", "template");
    		           // Templates are returned as asset-relative paths, for example
    		           // "templates/en/<name>". User files are returned as full file paths, and
    		           // "filetype" tells the caller which kind it got.
    		           iOwner.putExtra("filename", "templates/"+locale+"/"+filename);
    					Log.v("tag","templatefilename=templates/"+locale+"/"+filename);

    		            finish();

    		               }
    		});

    		layout.addView(btn);                
        }								
	}


    public void stampList(File sSubdir) {

        // A missing or unreadable stamp folder leaves the list empty.
        if (! sSubdir.isDirectory()) // not a directory, nothing to list
        	return;

        // get list of files in subdir
        final File [] filenames = sSubdir.listFiles();
        if (filenames == null) // unreadable, as without the storage permission
        	return;

        // run thru and add each file to layout
        for (final File inFile : filenames) {

        	// Only plain files directly in the folder are offered; subfolders are skipped, not
        	// searched.
        	if (! inFile.isDirectory()) {

	        	// The suffix test is case-sensitive, so a name ending in ".SWA" is not listed.
	        	if (inFile.getName().endsWith(".swa")) {

		    		Button btn = new Button(this);
		    		// The +1 drops the separator, so "<external storage>/stampworldapp/a.swa"
		    		// shows as "a.swa".
		    		int nDirNameLen = sSubdir.getPath().length()+1;
		    		btn.setText(inFile.getPath().substring(nDirNameLen));
		    		btn.setBackgroundResource(R.drawable.main_btn01);
		    		btn.setOnClickListener(new Button.OnClickListener() {
		    		               public void onClick(View v) { 

		    		           setResult(RESULT_OK, iOwner);
		    		           iOwner.putExtra("filetype", "userfile");
		    		           iOwner.putExtra("filename", inFile.getPath());
		    					
		    		            finish();

		    		               }
		    		});

		    		layout.addView(btn);                

	  			    } 
        	}

		}								

    }

}
