/*
 * Holds one image item of a design: its position from SDObject, drawable resource ID, size, scale,
 * justification, mirror and rotation, plus the decoded Bitmap. A caller sets the Resources and the
 * ID, and then setBitmap decodes the bitmap, sizes it and may recolor it. save writes the item as
 * one tagged line and load reads the same tags back. The ID and bitmap are not in that line, so
 * load does not restore them.
 */
package si.valnerex.stampworldapp;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;

public class SDImgObj extends SDObject {

	private String sName;
	private int nColor;
	private int nID = 0;
	/**
	 * Default size, used until setBitmap or load replaces it.
	 */
	private int w = 5;
	private int h = 5;
	private float fScaleX = 1f;
	private float fScaleY = 1f;
	
	private static final int JUST_NONE = 0;
	private int nJustification = JUST_NONE;
	private static final int MIRROR_NONE = 0;
	private int nMirror = MIRROR_NONE;
	private float fRotation = 0;
	
	/**
	 * Must be set before setBitmap, which decodes from it.
	 */
	Resources res = null;
	private Bitmap bitmap = null;
	
	public SDImgObj(int x, int y) {
		super(x,y);
	}
	
	public SDImgObj(int x, int y, int _w, int _h) {
		super(x,y);
		w = _w;
		h = _h;
	}
	
	public SDImgObj(String _name, int x, int y) {
		super(x,y);
		sName = _name;		
	}
	
	public String getName() { return sName; }
	public void setName(String _name) { sName = _name; }
	public int getColor() { return nColor; }
	
	public int getID() { return nID; }
	public void setID(int ID) { nID = ID; }
	
	public float getScaleX() { return fScaleX; }
	public void setScaleX(float _scale) { fScaleX = _scale; }
	public float getScaleY() { return fScaleY; }
	public void setScaleY(float _scale) { fScaleY = _scale; }
	
	public void setResources(Resources _res) { res = _res; }
	/**
	 * Requires setResources and setID first. Width and height are scaled to 240 dpi, so an image
	 * has the same size in the design on every screen density.
	 */
	public void setBitmap(String sInkColor) { 
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inMutable = true; // recolored below
		bitmap = BitmapFactory.decodeResource(res, nID, opts);
		// Uses integer math that truncates: a 100-pixel-wide bitmap at density 480 gets w =
		// 100*240/480 = 50, and at density 160 gets w = 150.
		w = bitmap.getWidth()*240/bitmap.getDensity(); h = bitmap.getHeight()*240/bitmap.getDensity(); // scale automatically
		// Color.BLACK means no recoloring, so an ink code that matches none of the cases keeps it
		// and skips the pixel loop.
		int cf=Color.BLACK; 
		if (sInkColor.equals("rd")) cf = 0xFF0000;
		if (sInkColor.equals("bl")) cf = 0x0000FF;
		if (sInkColor.equals("dg")) cf = 0x008000;
		if (sInkColor.equals("pr")) cf = 0xFF840084;
		try {
		if (cf!=Color.BLACK) {
			for (int ix=0;ix<bitmap.getWidth(); ix++) {
	    		for (int iy=0; iy<bitmap.getHeight(); iy++) {
	    			int cc = bitmap.getPixel(ix, iy);
	    			if (cc!=Color.TRANSPARENT) {
	    				// ORs the chosen bits into the pixel: opaque black 0xFF000000 ORed with cf
	    				// 0xFF0000 becomes 0xFFFF0000, and bits that are already set stay set.
	    				cc |= cf; // change color
	    				bitmap.setPixel(ix, iy, cc);
	    			}
	    		}
			}
		}
		} catch (IllegalStateException e) { // Recycled bitmap exceptions all over
		} catch (IllegalArgumentException e) { // Immutable bitmap exceptions all over
		}
	}
	
	public int getJustification() { return nJustification; }
	public void setJustification(int j) { nJustification = j; }
	public int getMirror() { return nMirror; }
	public void setMirror(int m) { nMirror = m; }
	public float getRotation() { return fRotation; }
	public void setRotation(float r) { fRotation = r; }
	public Bitmap getBitmap() { return bitmap; }	
	
	public int getWidth() { return w; }
	public void setWidth(int bw) { w = bw; }
	public int getHeight() { return h; }
	public void setHeight(int bh) { h = bh; }
	
	
	/* save and load to file */
	public void save(BufferedWriter out) {
		try {
			// Each value is written in its string form between the tags that load searches for.
			out.write("<img><name>"+sName+"</name><x>"+getX()+"</x><y>"+getY()+"</y>");
			out.write("<width>"+w+"</width><height>"+h+"</height><scalex>"+fScaleX+"</scalex><scaley>"+fScaleY+"</scaley>");
			out.write("<justification>"+nJustification+"</justification><mirror>"+nMirror+"</mirror><rotation>"+fRotation+"</rotation>");
			
			// Each item ends with CRLF, giving one item per line.
			out.write("</img>\r\n");
			Log.v("save image","name="+sName+" w="+w+" h="+h);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void load(String s) {
		// A missing tag or an unparsable number throws and is caught below; fields read before
		// that point keep their new values and the rest stay as they were.
		try {
    		// Each offset is the opening tag's length written as 2 plus the tag name's length, so
    		// "<name>" is 2+4 = 6 characters and the substring starts just past it.
    		sName = s.substring(s.indexOf("<name>")+2+4,s.indexOf("</name>"));	                	
			setX(Float.parseFloat(s.substring(s.indexOf("<x>")+2+1,s.indexOf("</x>"))));
    		setY(Float.parseFloat(s.substring(s.indexOf("<y>")+2+1,s.indexOf("</y>"))));
    		w = Integer.parseInt(s.substring(s.indexOf("<width>")+2+5,s.indexOf("</width>")));	                	
    		h = Integer.parseInt(s.substring(s.indexOf("<height>")+2+6,s.indexOf("</height>")));
    		fScaleX = Float.parseFloat(s.substring(s.indexOf("<scalex>")+2+6,s.indexOf("</scalex>")));
    		fScaleY = Float.parseFloat(s.substring(s.indexOf("<scaley>")+2+6,s.indexOf("</scaley>")));
    		nJustification = Integer.parseInt(s.substring(s.indexOf("<justification>")+2+13,s.indexOf("</justification>")));
    		nMirror = Integer.parseInt(s.substring(s.indexOf("<mirror>")+2+6,s.indexOf("</mirror>")));
    		fRotation = Float.parseFloat(s.substring(s.indexOf("<rotation>")+2+8,s.indexOf("</rotation>")));
    		
    		Log.v("load image","name"+sName+" "+getX()+" "+getY()+" "+w+" "+h);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
}
