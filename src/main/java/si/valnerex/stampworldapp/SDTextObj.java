/*
 * Holds one text item of a design: its position from SDObject, the text, font name and size, style
 * flags, justification, mirror, rotation, codepage and some layout numbers. save writes these as
 * one tagged line ending in CRLF. load pulls each value back out by finding its opening and
 * closing tags in that line. Color is set only by the constructor and is not saved.
 */
package si.valnerex.stampworldapp;

import java.io.BufferedWriter;
import java.io.IOException;

public class SDTextObj extends SDObject {

	private String sText;
	private int nFontSize;
	private int nColor;
	/**
	 * The default is the first entry of SDEditText.fonts.
	 */
	private String sFont = "droidsans";
	private float w;
	private static final int JUST_NONE = 0;
	private int nJustification = JUST_NONE;
	private static final int MIRROR_NONE = 0;
	private int nMirror = MIRROR_NONE;
	
	/**
	 * These are boxed Booleans, so the setters accept null; save then writes "null", which load
	 * reads back as false.
	 */
	private Boolean bBold = false;
	private Boolean bItalic = false;
	private Boolean bUnderline = false;
	private Boolean bStrike = false;
	private Boolean bOutline = false;
	private int nCodepage = -1;
	
	private float fRotation = 0; // (generic) text rotation 
	private int nCharSpacing = 0; // (generic) character spacing
	private int nRounded = 0; // (generic) rounded text
	private int nRoundedRadius = 0; // rounded text radius
	
	public SDTextObj(String _text, float x, float y) {
		super(x,y);
		sText = _text;
	}
	
	public SDTextObj(String _text, float x, float y, int color, int fontsize) {
		super(x,y);
		sText = _text;
		nFontSize = fontsize;
		nColor = color;
	}
	
	public String getText() { return sText; }
	public void setText(String s) { sText = s; }
	public int getColor() { return nColor; }
	
	public String getFont() { return sFont; }
	public void setFont(String font) { sFont=font; }
	public int getFontSize() { return nFontSize; }
	public void setFontSize(int fs) { nFontSize = fs; }
	
	public float getWidth() { return w; }
	public void setWidth(float tw) { w=tw; }
	
	public Boolean getBold() { return bBold; }
	public void setBold(Boolean b) { bBold = b; }
	public Boolean getItalic() { return bItalic; }
	public void setItalic(Boolean i) { bItalic = i; }
	public Boolean getUnderline() { return bUnderline; }
	public void setUnderline(Boolean u) { bUnderline = u; }
	public Boolean getStrike() { return bStrike; }
	public void setStrike(Boolean s) { bStrike = s; }
	public Boolean getOutline() { return bOutline; }
	public void setOutline(Boolean o) { bOutline = o; }
	public int getJustification() { return nJustification; }
	public void setJustification(int j) { nJustification = j; }
	public int getMirror() { return nMirror; }
	public void setMirror(int m) { nMirror = m; }
	public int getCodepage() { return nCodepage; }
	public void setCodepage(int cp) { nCodepage = cp; }
	public float getRotation() { return fRotation; }
	public void setRotation(float r) { fRotation = r; }
	
	
	/* save and load to file */
	public void save(BufferedWriter out) {
		try {
			// The tags here are the ones load looks up, and each value appears in its Java string
			// form, so Booleans become "true" or "false" and floats carry a decimal point, such as
			// 0.0.
			out.write("<text><value>"+sText+"</value><x>"+getX()+"</x><y>"+getY()+"</y>");
			out.write("<font>"+sFont+"</font><fontsize>"+nFontSize+"</fontsize><codepage>"+nCodepage+"</codepage>");
			out.write("<textwidth>"+w+"</textwidth><bold>"+bBold+"</bold><italic>"+bItalic+"</italic>");
			out.write("<outline>"+bOutline+"</outline><underline>"+bUnderline+"</underline><strike>"+bStrike+"</strike>");
			out.write("<justification>"+nJustification+"</justification><mirror>"+nMirror+"</mirror><rotation>"+fRotation+"</rotation>");
			out.write("<charspacing>"+nCharSpacing+"</charspacing>");
			out.write("<rounded>"+nRounded+"</rounded>");
			out.write("<radius>"+nRoundedRadius+"</radius>");
			
			// Each item ends with CRLF, giving one item per line.
			out.write("</text>\r\n");

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    public void load(String s) {
    	// A missing tag or an unparsable number throws inside this block; fields read before that
    	// point keep their new values and the rest stay as they were.
    	try {
    		// Each offset is the opening tag's length written as 2 plus the name length, so
    		// "<value>" is 2+5 = 7.
    		sText = s.substring(s.indexOf("<value>")+2+5,s.indexOf("</value>"));	                	
			setX(Float.parseFloat(s.substring(s.indexOf("<x>")+2+1,s.indexOf("</x>"))));
    		setY(Float.parseFloat(s.substring(s.indexOf("<y>")+2+1,s.indexOf("</y>"))));
    		nFontSize = Integer.parseInt(s.substring(s.indexOf("<fontsize>")+2+8,s.indexOf("</fontsize>")));	                	
    		// indexOf("<font>") cannot match "<fontsize>", because that tag has an s where
    		// "<font>" has its closing bracket.
    		sFont = s.substring(s.indexOf("<font>")+2+4,s.indexOf("</font>"));	                	
    		// A flag is true only for the exact text "true"; anything else, including "True",
    		// reads as false.
    		bBold = s.substring(s.indexOf("<bold>")+2+4,s.indexOf("</bold>")).equals("true");  	
    		bItalic = s.substring(s.indexOf("<italic>")+2+6,s.indexOf("</italic>")).equals("true");  				
    		bOutline = s.substring(s.indexOf("<outline>")+2+7,s.indexOf("</outline>")).equals("true");  	
    		bUnderline = s.substring(s.indexOf("<underline>")+2+9,s.indexOf("</underline>")).equals("true");  				
    		bStrike = s.substring(s.indexOf("<strike>")+2+6,s.indexOf("</strike>")).equals("true");  				
    		nJustification = Integer.parseInt(s.substring(s.indexOf("<justification>")+2+13,s.indexOf("</justification>")));	                	
    		nMirror = Integer.parseInt(s.substring(s.indexOf("<mirror>")+2+6,s.indexOf("</mirror>")));	                	
    		fRotation = Float.parseFloat(s.substring(s.indexOf("<rotation>")+2+8,s.indexOf("</rotation>")));	     
    		// These tags are read in a different order than save writes them, but each lookup
    		// searches the whole string, so the order has no effect.
    		nCodepage = Integer.parseInt(s.substring(s.indexOf("<codepage>")+2+8,s.indexOf("</codepage>")));	                	
    		nCharSpacing = Integer.parseInt(s.substring(s.indexOf("<charspacing>")+2+11,s.indexOf("</charspacing>")));	
    		nRounded = Integer.parseInt(s.substring(s.indexOf("<rounded>")+2+7,s.indexOf("</rounded>")));	
    		nRoundedRadius = Integer.parseInt(s.substring(s.indexOf("<radius>")+2+6,s.indexOf("</radius>")));	
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    }
}
