/*
 * Lets the user walk the device's external storage and hand one chosen file path back to the
 * calling activity. onCreate reads an optional name filter, then starts at the storage root.
 * browseTo either lists a directory through fill or asks the user to confirm a file. fill rebuilds
 * directoryEntries and installs a new adapter. The adapter's getView and onListItemClick both read
 * directoryEntries by list position and rebuild full paths by prefixing currentDirectory, so the
 * list and the directory must always change together.
 */
package si.valnerex.stampworldapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Browse a File System and select a file
 */
public class FileBrowser extends ListActivity {

    private final static String TAG = "FileBrowser app";

    private static enum DISPLAYMODE{ ABSOLUTE, RELATIVE; }

    /**
     * Fixed to RELATIVE, so entries hold only the part of each path after the current directory,
     * keeping the leading separator: in "/storage/emulated/0", the folder
     * "/storage/emulated/0/DCIM" is stored as "/DCIM". Clicks and icons rebuild the full path by
     * plain concatenation.
     */
    private final DISPLAYMODE displayMode = DISPLAYMODE.RELATIVE;


    /**
     * One string per visible row, in row order. The "." and ".." markers are padded with spaces,
     * and onListItemClick compares against exactly these padded strings, so both places must
     * change together.
     */
    private List<String> directoryEntries = new ArrayList<String>();
    /**
     * Replaced by the storage root in onCreate before anything reads it.
     */
    private     File currentDirectory = new File("//sdcard");
    String fileExt = null;
    Intent intent;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

    	// Kept so the confirm dialog can put the chosen path on this same intent as the result.
    	intent = getIntent();
    	if (intent!=null)
    	{
    		// Null means no filtering; any other value becomes the substring filter in fill.
    		fileExt = intent.getStringExtra("fileExt");
    	}
        
        
    	browseToRoot();
    }


	private void browseToRoot() {
		 browseTo(Environment.getExternalStorageDirectory());
	 }

    /**
     * This function browses up one level
     * according to the field: currentDirectory
     */
    private void upOneLevel()
    {
    	// At the filesystem root getParent is null, so nothing happens, matching fill's choice not
    	// to show ".." there.
    	if(this.currentDirectory.getParent() != null)
    		this.browseTo(this.currentDirectory.getParentFile());
    }

    private void browseTo(final File aDirectory)
    {
    	// Runs before the directory check, so picking a file also puts the file's path in the
    	// title while the list stays on the old directory.
    	if (displayMode == DISPLAYMODE.RELATIVE) 
    		this.setTitle(aDirectory.getAbsolutePath() + " :: "+getString(R.string.app_name));
    	
    	// False for plain files and for paths that do not exist, and both lead to the open prompt.
    	if (aDirectory.isDirectory())
    	{
    		this.currentDirectory = aDirectory;
    		fill(aDirectory.listFiles());
    	}
    	else
    	{
            Log.v(TAG,"not directory "+aDirectory);
    		DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface arg0, int arg1) 
    			{
    		           // The caller receives the absolute path under "returnedData" with
    		           // RESULT_OK, and the browser closes. Cancel only logs and leaves the
    		           // current listing in place.
    		           intent.putExtra("returnedData", aDirectory.getAbsolutePath());
    		           setResult(RESULT_OK, intent);
    		           finish();
    			}
    		};	
    		DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int which) 
    			{
    		          Log.v(TAG,"open2 file clicked");
    			}
    		};
    		
			AlertDialog fileOpenDialog = createFileOpenDialog(
					"Question",
					R.drawable.folder,
					"Do you want to open that file?\n" + aDirectory.getName(),
					"OK", okButtonListener,
					"Cancel", cancelButtonListener);
			fileOpenDialog.show();
		}
    }

    /**
     * Only builds the dialog; the caller must call show().
     */
    private AlertDialog createFileOpenDialog(String title, 
			 int icon_res, 
			 String message, 
			 String positive_text, 
			 DialogInterface.OnClickListener positive_listener, 
			 String negative_text, 
			 DialogInterface.OnClickListener negative_listener)
		{
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(title);
			adb.setIcon(icon_res);
			adb.setMessage(message);
			adb.setPositiveButton(positive_text, positive_listener);
			adb.setNegativeButton(negative_text, negative_listener);
			return adb.create();
		}
    
    private void fill(File[] files)
    {
    	// Cleared first so that row positions start again at zero and match the new adapter.
    	directoryEntries.clear();

        // an unreadable directory yields no listing
        if (files == null)
            files = new File[0];

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

//	add the "." and ".." == 'current directory' and 'up one level'
        directoryEntries.add(".           "); // current dir (=refresh)

        // ".." is offered only when there is a parent to go to.
        if(this.currentDirectory.getParent() != null) 
    		directoryEntries.add("..          ");

        Log.v(TAG,"start fill"+getString(R.string.current_dir));

        switch(displayMode)
    	{
			case ABSOLUTE:
				for (File file : files)
				{
			        if (fileExt==null) 
					 directoryEntries.add(file.getPath());
			        else {
			        	// The filter matches the text anywhere in the path after its first
			        	// character, not only at the end. Directories always pass so the user can
			        	// still navigate into them.
			        	if ((file.getPath().indexOf(fileExt)>0) || (file.isDirectory()))
			        		directoryEntries.add(file.getPath());
			        }
				}
				break;
			case RELATIVE: // on relative mode, we strip the current-path from the beginning
				// Prefix length to cut off: for "/storage/emulated/0" it is 19, so
				// "/storage/emulated/0/DCIM".substring(19) gives "/DCIM".
				int currentPathStringLenght = this.currentDirectory.getAbsolutePath().length();
				for (File file : files)
				{
					if (fileExt==null)
						directoryEntries.add(file.getAbsolutePath().substring(currentPathStringLenght));
					else {
			        	if ((file.getPath().indexOf(fileExt)>0) || (file.isDirectory()))
			        		directoryEntries.add(file.getAbsolutePath().substring(currentPathStringLenght));
			        }
				}
				break;
		}

    	// getView reads directoryEntries itself rather than this array, so the two must hold the
    	// same rows.
    	String[] sEntries = directoryEntries.toArray(new String[directoryEntries.size()]);

    	MyCustomAdapter adapter =
  	          new MyCustomAdapter(FileBrowser.this,R.layout.file_row,sEntries);
  	            
    	setListAdapter(adapter);
    }

    /***
     * This is so each row in the ListView inflates its own view in order to display the 
     * objects properly (ex. image, checkbox, textview).
     * 
     * Here we demonstrate this effect by assigning an iconImage and text to the row.
     *
     */
    public class MyCustomAdapter extends ArrayAdapter<String> 
    {
    	public MyCustomAdapter(Context context, int textViewResourceId, String[]   objects) 
    	{
    		super(context, textViewResourceId, objects);
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) 
    	{
            // We get a reference to the LayoutInflater to get '_our_' layout
    		LayoutInflater inflater = getLayoutInflater();
    		// A fresh row is inflated on each call, and convertView is not used.
    		View row = inflater.inflate(R.layout.file_row, parent, false);

            // Choose the textview
    		TextView label = (TextView)row.findViewById(R.id.TextView01);
    		label.setText(directoryEntries.get(position));

    		// Rebuilds the full path the same way onListItemClick does in RELATIVE mode.
    		File checkDir = new File(currentDirectory.getAbsolutePath() +
    				directoryEntries.get(position));

	    		// The "." and ".." rows both contain a dot followed by eight spaces, so they get
	    		// the folder icon along with real directories. Other rows keep the layout's
	    		// default icon.
	    		if ((checkDir.isDirectory()) || (directoryEntries.get(position).indexOf(".        ") > -1))
	    		{
	     		   ImageView icon = (ImageView)row.findViewById(R.id.icon);
	     		   icon.setImageResource(R.drawable.folder);
	    		}
    		return row;
    	}
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// Only logged; the row is found through position.
		int selectionRowID = (int) this.getSelectedItemId();
		Log.v(TAG,"position "+position);
		Log.v(TAG,"selection "+selectionRowID);
    	String selectedFileString = directoryEntries.get(position);
   	 	Log.v(TAG,"file"+selectedFileString);
   	 	
   	 	if(selectedFileString.equals(".           ")) // refresh currentDirectory
		{
 	 		this.browseTo(this.currentDirectory);
		}
		else if(selectedFileString.equals("..          ")) 
    	{
    			this.upOneLevel();
    	} else
    	{
    		File clickedFile = null;
    		switch(this.displayMode)
    		{
    		case RELATIVE:
    			clickedFile = new File(this.currentDirectory.getAbsolutePath() 
    					+ this.directoryEntries.get(position));
    			break;
    		case ABSOLUTE:
    			clickedFile = new File(this.directoryEntries.get(position));
    			break;
    		}
    		// browseTo decides the outcome: a directory is opened, and anything else triggers the
    		// open prompt.
    		if(clickedFile != null) this.browseTo(clickedFile);
    	}
    }
}
