/*
 * Shows a grid of images and returns the one the user taps to the starting activity. On a tap, the
 * launching Intent gets back its position extra, the tapped item's adapter ID as a decimal string
 * and that ID's full resource name. The activity then finishes with RESULT_OK.
 */
package si.valnerex.stampworldapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class SDSelectImage extends Activity {

	Intent iOwner;
	String sPosition;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdselectimage);

        iOwner = getIntent();
	    sPosition = iOwner.getStringExtra("position");
        
        final GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new SelImgAdapter(this));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	   		 	iOwner.putExtra("position", sPosition);
	        	String sResName;
	        	int nResId = (int) gridview.getAdapter().getItemId(position);
	        	sResName = getResources().getResourceName(nResId);
	        	iOwner.putExtra("imageid", ""+nResId);
	        	iOwner.putExtra("imagename", sResName);
				setResult(RESULT_OK, iOwner);
	        	finish();
            }
        });
    }
    
}
