/*
 * Lets the user edit one text item's contents, font, size, justification and style flags, then
 * hands them back to the activity that started it. onCreate reads every value as a string extra
 * from the launching Intent and fills the widgets. The OK handler writes the edited values back
 * into that same Intent, under the same keys and as strings, and finishes with RESULT_OK. Back
 * finishes with code 99. Font and justification are chosen by spinner position, which indexes the
 * parallel static name and image arrays.
 */
package si.valnerex.stampworldapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

public class SDEditText extends Activity {  // activity that handles text editing

	/**
	 * Must equal the length of fonts, since the font-matching loop in onCreate runs up to this
	 * count.
	 */
	static public  int nFontsCount = 11;  // number of available fonts
	/**
	 * Index i here lines up with fontsImage[i] and with the font spinner position; these names are
	 * what the font extra carries in both directions.
	 */
	static public String fonts[] = { "droidsans","droidsansbold","droidsansmono","droidserif","droidserifitalic", "alittlepot", "bayreuth", "caesar", "gothicce", "toontime", "sansation_regular" };
	static public Integer[] fontsImage = { R.drawable.font_droidsans, R.drawable.font_droidsansbold, R.drawable.font_droidsansmono, R.drawable.font_droidserif, R.drawable.font_droidserifitalic, R.drawable.font_alittlepot, R.drawable.font_bayreuth, R.drawable.font_caesar, R.drawable.font_gothicce, R.drawable.font_toontime, R.drawable.font_sansation };
	// justifications:
	// 0 - none
	// 1 - center
	// 2 - left
	// 3 - right
	static public String just[] = { "none","center","left","right"};
	/**
	 * Parallel to just and indexed by justification number; the spinner position is returned as
	 * that number.
	 */
	static public Integer[] justificationImage = { R.drawable.justification_none, R.drawable.justification_center, R.drawable.justification_left, R.drawable.justification_right};
	
	/**
	 * The launching Intent, which is also returned as the result, so extras this activity never
	 * touches pass back unchanged.
	 */
	Intent iOwner;
	/**
	 * Read from the position extra and put back unchanged on OK.
	 */
	String sPosition;
	EditText editContents;
	EditText editFontSize;
	Spinner spFont;
	ToggleButton tbtnBold;
	ToggleButton tbtnItalic;
	ToggleButton tbtnUnderline;
	ToggleButton tbtnStrike;
	ToggleButton tbtnOutline;

	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.sdedittext);
	   // Every extra read below must be present: font, justification and the five flags are
	   // dereferenced or parsed directly, so a missing one throws here.
	   iOwner = getIntent();
	   editContents = (EditText) findViewById(R.id.editContents);
	   editContents.setText(iOwner.getStringExtra("contents"));
	   editFontSize = (EditText) findViewById(R.id.editFontSize);
	   // The starting size is set before the filter is attached below, so it is not checked
	   // against 1..999.
	   editFontSize.setText(iOwner.getStringExtra("fontsize"));
	   editFontSize.setWidth(60);
	   editFontSize.setInputType(InputType.TYPE_CLASS_NUMBER);
	   // Deletions always go through, because the filter's "" result equals a deletion's empty
	   // replacement: deleting the 1 of "10" leaves "0", and clearing the field leaves it empty,
	   // which OK turns into 4.
	   editFontSize.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "999")});

	   sPosition = iOwner.getStringExtra("position");
	
	   spFont = (Spinner) findViewById(R.id.spinnerFont); 
	   spFont.setAdapter(new MyCustomAdapter(SDEditText.this,R.layout.row,fonts)); 
	   
	   // If no name matches, the spinner stays on its first entry, droidsans.
	   for (int i=0;i<SDEditText.nFontsCount;i++) {
		  if (iOwner.getStringExtra("font").equals(SDEditText.fonts[i])) spFont.setSelection(i);
	   }
	   
	   Spinner spJust = (Spinner) findViewById(R.id.spinnerJustification); 
	   spJust.setAdapter(new MyJustificationAdapter(SDEditText.this,R.layout.justrow,SDEditText.just));
	   // The extra must be a decimal number from 0 to 3 that indexes just; a non-number throws
	   // NumberFormatException.
	   spJust.setSelection(Integer.parseInt(iOwner.getStringExtra("justification")));
	   
	   
	   tbtnBold = (ToggleButton) findViewById(R.id.tbtnBold);
	   // Flags travel as the strings "true" and "false"; any other text leaves the button
	   // unchecked.
	   tbtnBold.setChecked(iOwner.getStringExtra("bold").equals("true"));
	   tbtnItalic = (ToggleButton) findViewById(R.id.tbtnItalic);
	   tbtnItalic.setChecked(iOwner.getStringExtra("italic").equals("true"));
	   tbtnUnderline = (ToggleButton) findViewById(R.id.tbtnUnderline);
	   tbtnUnderline.setChecked(iOwner.getStringExtra("underline").equals("true"));
	   tbtnStrike = (ToggleButton) findViewById(R.id.tbtnStrike);
	   tbtnStrike.setChecked(iOwner.getStringExtra("strike").equals("true"));
	   tbtnOutline = (ToggleButton) findViewById(R.id.tbtnOutline);
	   tbtnOutline.setChecked(iOwner.getStringExtra("outline").equals("true"));
		 
	    Button btnOK = (Button) findViewById(R.id.btnOk);
	    btnOK.setOnClickListener(new OnClickListener() {
	   	 @Override
	   	 public void onClick(View arg0) {
	   		 // setResult gets the same Intent object that the lines below fill in, so the extras
	   		 // returned are the edited ones.
	   		 setResult(RESULT_OK, iOwner);
		 	iOwner.putExtra("position", sPosition);
		 	iOwner.putExtra("contents", editContents.getText().toString() );
		 	// The selected position indexes fonts, so the returned name is always one of the
		 	// listed entries.
		 	iOwner.putExtra("font",fonts[spFont.getSelectedItemPosition()]);
		 	String cfs = editFontSize.getText().toString(); 
		 	// An empty field, which deletions allow, falls back to size 4.
		 	if (cfs.equals("")) cfs = "4";
		 	iOwner.putExtra("fontsize",cfs);
		 	// Justification and flags go back as strings such as "2" and "true", in the form
		 	// onCreate reads them.
		 	iOwner.putExtra("justification", ""+spJust.getSelectedItemPosition());
		 	iOwner.putExtra("bold", ""+tbtnBold.isChecked());
		 	iOwner.putExtra("italic", ""+tbtnItalic.isChecked());
		 	iOwner.putExtra("underline", ""+tbtnUnderline.isChecked());
		 	iOwner.putExtra("strike", ""+tbtnStrike.isChecked());
		 	iOwner.putExtra("outline", ""+tbtnOutline.isChecked());
	   	 	finish();
	   	 }
	    });
	    Button btnBack = (Button) findViewById(R.id.btnBack);
	    btnBack.setOnClickListener(new OnClickListener() {
	   	 @Override
	   	 public void onClick(View arg0) {
	   		 // Returns code 99 instead of RESULT_OK, with the Intent still holding the extras it
	   		 // arrived with, because none of OK's puts run.
	   		 setResult(99, iOwner);
	   		 finish();
	   	 }
	    });
	}

    /**
     * Keeps an edit only if the text it gives (the input in place of the replaced part of the old
     * text) parses to an int inside the range. Returning null keeps the edit and "" discards it.
     * With 1..999, "99" plus "9" gives 999 and is kept, while "999" plus "9" is dropped, and "5"
     * typed over a selected "999" is kept. Non-digits fail to parse and are dropped.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Bounds are given as decimal strings, and a non-number throws NumberFormatException here.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Builds the text the field would hold after the edit: the old text before dstart,
                // then the inserted slice, then the old text from dend onward.
                int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Accepts the bounds in either order, and both ends are inclusive: isInRange(999, 1,
            // 5) is true, just like isInRange(1, 999, 5).
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }

    }    
	
    /**
     * Font spinner adapter whose rows show only each font's sample image; the name array sets the
     * item count.
     */
    public class MyCustomAdapter extends ArrayAdapter<String>{

        public MyCustomAdapter(Context context, int textViewResourceId,
                String[] objects) {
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
         * Inflates a fresh row on every call, leaving convertView unused, and sets the image from
         * fontsImage at the same position; it serves both the closed spinner and its drop-down.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.row, parent, false);
            ImageView icon = (ImageView)row.findViewById(R.id.icon);
            icon.setImageResource(fontsImage[position]);
            return row;
        }
    }
    
    /**
     * Follows the same pattern as the font adapter, drawing justificationImage for each entry of
     * just.
     */
    public class MyJustificationAdapter extends ArrayAdapter<String>{

        public MyJustificationAdapter(Context context, int textViewResourceId,
                String[] objects) {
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

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            Log.v("getCustomView",""+position+" "+convertView);
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.justrow, parent, false);
            ImageView icon = (ImageView)row.findViewById(R.id.icon);
            icon.setImageResource(justificationImage[position]);
            return row;
        }
    }  
	
}
