/*
 * Activity that proposes a free file name, lets the user edit it and returns it to the caller. The
 * calling Intent supplies the folder and extension as the extras "filedir" and "fileext", and the
 * same Intent goes back as the result, carrying the chosen name under "filename" on OK.
 */
package si.valnerex.stampworldapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

public class SaveDialog extends Activity {
	EditText editFileName;
	Intent iOwner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.savedialog);
	   
	   //retrieve intent:
	   iOwner = getIntent(); 
	   
	   editFileName = (EditText) findViewById(R.id.editFileName); 
	   	   
	   File root = Environment.getExternalStorageDirectory();
	   int cnt=0;
	   String androidID = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); 
	   // Counts up from 1 until a name is not yet taken under external storage; e.g. if
	   // stampfile_<id>_1 and _2 with the given extension exist, the field shows stampfile_<id>_3,
	   // without folder or extension.
	   while (true) {
		   cnt++;
		   File file = new File (root, iOwner.getStringExtra("filedir") + "/stampfile_" + androidID + "_" + cnt + iOwner.getStringExtra("fileext"));
		   // try to use this filename if not already used:
		   if(!file.exists()) {
				String ret = "stampfile_" + androidID + "_" + cnt;
			    editFileName.setText(ret);
			    break;
		   }
	   }
	   
	   Button btnOK = (Button) findViewById(R.id.btnOk);
	   btnOK.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
    	         setResult(RESULT_OK, iOwner);
	  	         // Leading and trailing spaces are trimmed and inner spaces turned into
	  	         // underscores, so "my stamp " becomes "my_stamp".
	  	         String sFName = editFileName.getText().toString().trim().replaceAll(" ", "_");
	  	         iOwner.putExtra("filename", sFName);
			     finish();
	         }
	     });
	   Button btnBack = (Button) findViewById(R.id.btnBack);
	   btnBack.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
    	         setResult(RESULT_CANCELED, iOwner);
	  	         finish();
	         }
	     });
	}
}
