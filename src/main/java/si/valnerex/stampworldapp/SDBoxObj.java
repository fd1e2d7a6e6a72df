/*
 * Holds one box-like drawing element (its shape type, line style, size, justification, mirror and
 * rotation) on top of the position kept by SDObject. save writes the element as a single line of
 * tagged fields, and load reads such a line back by finding each tag. The two methods must use the
 * same tag names for a saved box to load correctly.
 */
package si.valnerex.stampworldapp;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;

public class SDBoxObj extends SDObject  {

	
	// types
	public final static int TYPE_RECT = 0;
	public final static int TYPE_LINEH = 1;
	public final static int TYPE_LINEV = 2;
	public final static int TYPE_RRECT = 3;
	public final static int TYPE_CIRC = 4;
	public final static int TYPE_OVAL = 5;
	
	// styles
	public final static int STYLE_LINE = 0;
	public final static int STYLE_RECT11 = 1;
	public final static int STYLE_RECT21 = 2;

	/**
	 * A new box starts as a plain rectangle with line style, centred, unmirrored and unrotated.
	 */
	private int nType = TYPE_RECT;
	private int nStyle = STYLE_LINE;
	private int nColor;
	private int w;
	private int h;

	private static final int MIRROR_NONE = 0;
	private static final int JUST_CENTER_CENTER = 9;

	/**
	 * Setters accept any int; the constants defined here are not checked.
	 */
	private int nJustification = JUST_CENTER_CENTER;
	private int nMirror = MIRROR_NONE;
	private float fRotation = 0;

	/**
	 * Without a size given, a box is 5 by 5.
	 */
	public SDBoxObj(int bx, int by) {
		super(bx, by);
		w=5;
		h=5;
	}
	
	public SDBoxObj(int bx, int by, int bw, int bh) {
		super(bx, by);
		w=bw;
		h=bh;
	}

	public int getType() {
		return nType;
	}

	public void setType(int typ) {
		nType = typ;
	}

	public int getStyle() {
		return nStyle;
	}

	public void setStyle(int style) {
		nStyle = style;
	}

	public int getColor() {
		return nColor;
	}	

	public int getWidth() {
		return w;
	}

	public void setWidth(int bw) {
		w = bw;
	}

	public int getHeight() {
		return h;
	}

	public void setHeight(int bh) {
		h = bh;
	}

	public int getJustification() {
		return nJustification;
	}

	public void setJustification(int j) {
		nJustification = j;
	}


/*
	<box>
	<type>?</type>
	<style>?</style>
	<x>?</x>
	<y>?</y>
	<boxwidth>?</boxwidth>
	<boxheight>?</boxheight>
	<justification>?</justification>
	<mirror>?</mirror>
	<rotation>?</rotation>
	</box>
*/

	public void save(BufferedWriter out) {
		try {
			// The fields are written in one fixed order and closed with "\r\n", so each box takes
			// exactly one line of the file.
			out.write("<box>"+
					"<type>"+nType+"</type>"+
					"<style>"+nStyle+"</style>"+
		 			"<x>"+getX()+"</x>"+
		 			"<y>"+getY()+"</y>"+
		 			"<boxwidth>"+w+"</boxwidth>"+
		 			"<boxheight>"+h+"</boxheight>");
			out.write("<justification>"+nJustification+"</justification>"+
					"<mirror>"+nMirror+"</mirror>"+
					"<rotation>"+fRotation+"</rotation>");
	 		out.write("</box>\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void load(String s) {
		try {

			// The offset 2 + 4 equals the length of "<type>", so the number starts right after the
			// opening tag: in "<type>3</type>" the text runs from index 6 to 7, giving "3". Every
			// field below uses 2 plus its tag name's length in the same way.
			nType = Integer.parseInt(s.substring(s.indexOf("<type>")+2+4, s.indexOf("</type>"))); 

			nStyle = Integer.parseInt(s.substring(s.indexOf("<style>")+2+5, s.indexOf("</style>"))); 

			// Position is read back as float, matching the setters SDObject provides.
			setX(Float.parseFloat(s.substring(s.indexOf("<x>")+2+1, s.indexOf("</x>"))));
			setY(Float.parseFloat(s.substring(s.indexOf("<y>")+2+1, s.indexOf("</y>"))));

			w = Integer.parseInt(s.substring(s.indexOf("<boxwidth>")+2+8, s.indexOf("</boxwidth>"))); 
			h = Integer.parseInt(s.substring(s.indexOf("<boxheight>")+2+9, s.indexOf("</boxheight>"))); 
	
			nJustification = Integer.parseInt(s.substring(s.indexOf("<justification>")+2+13, s.indexOf("</justification>")));
			nMirror = Integer.parseInt(s.substring(s.indexOf("<mirror>")+2+6, s.indexOf("</mirror>")));
			fRotation = Float.parseFloat(s.substring(s.indexOf("<rotation>")+2+8, s.indexOf("</rotation>")));

           Log.v("load box","typr"+nType+" "+getX()+" "+getY()+" "+ w+" "+h);
	

		} catch (Exception e) {
			// A missing tag or a bad number stops parsing at that field. Fields read before it
			// keep their new values, and the rest keep their old ones.
			e.printStackTrace();
		}

	}

}
