/*
 * Fills its fields from the launching intent's extras, lets the user change the box's width, type
 * and style, and hands the same intent back: OK stores the new values in it with RESULT_OK, Back
 * returns it untouched with code 99. Spinner positions map directly onto the type and style
 * numbers, so typeImage and styleImage must stay in the order of those constants. The height
 * travels back unchanged, as it is never put again.
 */
package si.valnerex.stampworldapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Edits one box item. It reads the item's settings from the launching Intent's string extras and,
 * on OK, writes the edited values back into that same Intent as the result.
 */
public class SDEditBox extends Activity {  // activity that handles box editing

	/**
	 * Indexed by SDBoxObj.TYPE_RECT, TYPE_LINEH, TYPE_LINEV, so a spinner position is the type.
	 */
	static public Integer[] typeImage = { R.drawable.boxtype_box, R.drawable.boxtype_linehorizontal, R.drawable.boxtype_linevertical };
	/**
	 * Indexed by SDBoxObj.STYLE_LINE, STYLE_RECT11, STYLE_RECT21, so a spinner position is the style.
	 */
	static public Integer[] styleImage = { R.drawable.boxstyle_line, R.drawable.boxstyle_line11, R.drawable.boxstyle_line21 };

	Intent iOwner;
	/**
	 * Kept as read and put back on OK so the caller can tell which item, or a new one, was edited.
	 */
	String sPosition;
	EditText editBoxWidth;
	Spinner spType;
	Spinner spStyle;

	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.sdeditbox);
	   iOwner = getIntent();
	   sPosition = iOwner.getStringExtra("position");

	   editBoxWidth = (EditText) findViewById(R.id.editBoxWidth);
	   editBoxWidth.setText(iOwner.getStringExtra("boxwidth"));
	   // Number input keeps the field to digits, so a non-empty width is a plain decimal the
	   // caller can parse.
	   editBoxWidth.setInputType(InputType.TYPE_CLASS_NUMBER);

	   // The height is not edited here, only shown after its label.
	   TextView tvBoxH = (TextView) findViewById(R.id.tvBoxH);
	   tvBoxH.setText(tvBoxH.getText() + " " + iOwner.getStringExtra("boxheight"));

	   // Every extra read below must be present and a decimal string from 0 to 2.
	   spType = (Spinner) findViewById(R.id.spinnerType);
	   spType.setAdapter(new MyImageAdapter(SDEditBox.this, R.layout.row, typeImage));
	   spType.setSelection(Integer.parseInt(iOwner.getStringExtra("boxtype")));

	   spStyle = (Spinner) findViewById(R.id.spinnerStyle);
	   spStyle.setAdapter(new MyImageAdapter(SDEditBox.this, R.layout.row, styleImage));
	   spStyle.setSelection(Integer.parseInt(iOwner.getStringExtra("boxstyle")));

	    Button btnOK = (Button) findViewById(R.id.btnOk);
	    btnOK.setOnClickListener(new OnClickListener() {
	   	 @Override
	   	 public void onClick(View arg0) {
	   		 // The result is set before the extras are written; the later putExtra calls still
	   		 // reach the caller, since this same Intent object is the one delivered when the
	   		 // activity finishes.
	   		 setResult(RESULT_OK, iOwner);
		 	iOwner.putExtra("position", sPosition);
		 	// The spinner position is the type number, written as a decimal string like every
		 	// other value here, e.g. position 2 gives "2".
		 	iOwner.putExtra("boxtype", ""+spType.getSelectedItemPosition());
		 	// An empty width field leaves the width the box had.
		 	String cw = editBoxWidth.getText().toString();
		 	if (!cw.equals("")) iOwner.putExtra("boxwidth", cw);
		 	iOwner.putExtra("boxstyle", ""+spStyle.getSelectedItemPosition());
	   	 	finish();
	   	 }
	    });
	    Button btnBack = (Button) findViewById(R.id.btnBack);
	    btnBack.setOnClickListener(new OnClickListener() {
	   	 @Override
	   	 public void onClick(View arg0) {
	   		 // 99 tells the caller the edit was abandoned.
	   		 setResult(99, iOwner);
	   		 finish();
	   	 }
	    });
	}

    /**
     * An ArrayAdapter over drawable ids: getItem gives the id for a position, which getCustomView
     * loads into the row's icon.
     */
    public class MyImageAdapter extends ArrayAdapter<Integer>{

        public MyImageAdapter(Context context, int textViewResourceId,
                Integer[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Shows only the picture for the position, in both the closed spinner and its drop-down.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated every time, ignoring convertView, with parent passed only for
            // its layout parameters.
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.row, parent, false);
            ImageView icon = (ImageView)row.findViewById(R.id.icon);
            icon.setImageResource(getItem(position));
            return row;
        }
    }

}
