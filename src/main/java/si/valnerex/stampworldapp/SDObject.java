/*
 * Subclasses add their own settings beside the shared x and y; StampDesigner builds each one at
 * 0,0 and lets load fill it from a design-file line.
 */
package si.valnerex.stampworldapp;

import java.io.BufferedWriter;

/**
 * Common base of the design's items (text, box, image): a position on the imprint, and one line
 * in a design file written by save and read back by load.
 */
public abstract class SDObject {

	private float x;
	private float y;

	public SDObject(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() { return x; }
	public void setX(float x) { this.x = x; }
	public float getY() { return y; }
	public void setY(float y) { this.y = y; }

	/* save and load to file */
	public abstract void save(BufferedWriter out);
	public abstract void load(String s);
}
