/*
 * Draws a stamp imprint into a bitmap sized from the stamp's millimetre dimensions and edits its
 * items through separate editor activities. A touch goes to touch, which either finds the topmost
 * item under it with hit or creates oNew, and edit then starts the matching editor.
 * onActivityResult parses the returned string extras back into that item, appends oNew only after
 * OK, and calls redraw, which repaints the whole bitmap from aItems in list order. Loading
 * replaces aItems from a template asset or a user file; the Order button asks SaveDialog for a
 * name, after which saveDesign writes every item and finishes with the file name.
 */
package si.valnerex.stampworldapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Designs the stamp's imprint from texts, boxes and images, loads a saved design or a template,
 * and on order saves the design as a .swa file whose name goes back to the caller.
 */
public class StampDesigner extends Activity {

	/**
	 * onActivityResult treats every code other than SAVE_FILE and LOAD_FILE as an editor result,
	 * and any editor other than EDIT_TEXT and EDIT_BOX as the image picker.
	 */
	static final int EDIT_TEXT = 1;  // request codes
	static final int EDIT_BOX = 2;
	static final int SELECT_IMAGE = 3;
	static final int LOAD_FILE = 4;
	static final int SAVE_FILE = 5;

	/**
	 * These double as indexes into modeButtons and modeMessages in onCreate, so they must stay 0,
	 * 1 and 2.
	 */
	static final int MODE_TEXT = 0;  // what a touch on empty imprint adds
	static final int MODE_BOX = 1;
	static final int MODE_IMAGE = 2;

	/**
	 * E.g. a 47 mm wide stamp gives a 470 pixel wide imprint.
	 */
	static final int PX_PER_MM = 10;  // imprint pixels per stamp millimetre; item coordinates are imprint pixels
	static final int MARGIN = 10;     // left and right margin of left and right justified text
	static final int SLACK = 10;      // how far from a box's line a touch still hits it
	static final int LINE_GAP = 8;    // distance between the two lines of STYLE_RECT11 and STYLE_RECT21

	// ink colour codes and the colours the imprint is drawn in
	static final String[] INKS = { "bk", "bl", "rd", "gr", "dg", "pr" };
	/**
	 * Parallel to INKS: the colour at an index is the one drawn for the code at the same index.
	 */
	static final int[] INK_COLORS = { Color.BLACK, Color.BLUE, Color.RED, Color.GREEN, 0xFF008000, 0xFF840084 };

	ImageView ivStamp;
	Bitmap bmStamp;
	String sShape, sInkClr;
	int nInkColor = Color.BLACK;  // also for any other ink code
	int nMode = MODE_TEXT;
	ArrayList<SDObject> aItems = new ArrayList<SDObject>();
	SDObject oNew;  // the item a touch on empty imprint is adding, at the touch point; added on the editor's OK

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stampdesign);
		Intent iOwner = getIntent();
		setTitle(iOwner.getStringExtra("stampName"));
		sShape = iOwner.getStringExtra("stampShape");
		sInkClr = iOwner.getStringExtra("stampInkClr");
		for (int i = 0; i < INKS.length; i++) if (INKS[i].equals(sInkClr)) nInkColor = INK_COLORS[i];

		// The imprint has the stamp's proportions: width and height are in mm, e.g. "47" and "18".
		int w = (int) (Float.parseFloat(iOwner.getStringExtra("stampWidth")) * PX_PER_MM);
		// Float.parseFloat throws on a missing or non-numeric size; the fraction is cut after
		// scaling, so "47.55" gives 475 pixels.
		int h = (int) (Float.parseFloat(iOwner.getStringExtra("stampHeight")) * PX_PER_MM);
		bmStamp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		ivStamp = (ImageView) findViewById(R.id.StampImage);
		ivStamp.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// the imprint is shown scaled to the view's width
					float ratio = v.getWidth() == 0 ? 1 : (float) bmStamp.getWidth() / v.getWidth();
					touch(event.getX() * ratio, event.getY() * ratio);
				}
				return true;
			}
		});

		// btnText, btnBox and btnImage choose what a touch on empty imprint adds
		final int[] modeButtons = { R.id.btnText, R.id.btnBox, R.id.btnImage };
		final int[] modeMessages = { R.string.touchtext, R.string.touchbox, R.string.touchimage };
		for (int m = MODE_TEXT; m <= MODE_IMAGE; m++) {
			final int mode = m;
			findViewById(modeButtons[mode]).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					nMode = mode;
					Toast.makeText(StampDesigner.this, getString(modeMessages[mode]), Toast.LENGTH_SHORT).show();
				}
			});
		}
		findViewById(R.id.btnLoad).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(StampDesigner.this, LoadDialog.class), LOAD_FILE);
			}
		});
		findViewById(R.id.btnOrder).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(StampDesigner.this, SaveDialog.class);
				i.putExtra("filedir", "stampworldapp");
				i.putExtra("fileext", ".swa");
				startActivityForResult(i, SAVE_FILE);
			}
		});

		// a design chosen before the designer opened comes with the same extras LoadDialog returns
		if (iOwner.hasExtra("filename")) loadDesign(iOwner);
		redraw();
		Toast.makeText(this, getString(R.string.touchtoadd), Toast.LENGTH_SHORT).show();
	}

	// A touch on an item opens its editor, the topmost (last drawn) item first. A touch anywhere
	// else adds a new item of the current mode at that point, opening its editor with the defaults.
	void touch(float x, float y) {
		// Searching from the end follows the drawing order backwards, so of overlapping items the
		// one drawn last wins.
		for (int i = aItems.size() - 1; i >= 0; i--) {
			if (hit(aItems.get(i), x, y)) {
				edit(aItems.get(i), i);
				return;
			}
		}
		// A new text starts empty at size 40 in the current ink, a new box at a third of the
		// imprint, e.g. 156 by 60 on a 470 by 180 imprint.
		if (nMode == MODE_TEXT) oNew = new SDTextObj("", x, y, nInkColor, 40);
		else if (nMode == MODE_BOX) oNew = new SDBoxObj((int) x, (int) y, bmStamp.getWidth() / 3, bmStamp.getHeight() / 3);
		else oNew = new SDImgObj((int) x, (int) y);
		edit(oNew, -1);
	}

	boolean hit(SDObject o, float x, float y) {
		if (o instanceof SDTextObj) {
			SDTextObj t = (SDTextObj) o;
			Paint p = textPaint(t);
			Rect r = new Rect();
			// Text bounds are measured relative to the baseline, with a negative top, so
			// offsetting by the start x and the baseline y places them on the imprint; empty text
			// gives an empty rectangle that no touch hits.
			p.getTextBounds(t.getText(), 0, t.getText().length(), r);
			r.offset((int) textX(t, p), (int) t.getY());
			return r.contains((int) x, (int) y);
		}
		if (o instanceof SDBoxObj) {
			// only near the box's lines, so that a touch inside a frame can still add items
			SDBoxObj b = (SDBoxObj) o;
			// A line gets zero extent on its other axis, so its outer rectangle becomes a strip 2
			// * SLACK wide and its inner one is inverted and contains nothing. E.g. a box at (100,
			// 50), 156 by 60, is hit inside (90, 40)-(266, 120) but not inside (110, 60)-(246,
			// 100). A box under 2 * SLACK on a side is hit anywhere.
			float w = b.getType() == SDBoxObj.TYPE_LINEV ? 0 : b.getWidth();
			float h = b.getType() == SDBoxObj.TYPE_LINEH ? 0 : b.getHeight();
			RectF outer = new RectF(b.getX(), b.getY(), b.getX() + w, b.getY() + h);
			RectF inner = new RectF(outer);
			outer.inset(-SLACK, -SLACK);
			inner.inset(SLACK, SLACK);
			return outer.contains(x, y) && !inner.contains(x, y);
		}
		SDImgObj img = (SDImgObj) o;
		return new RectF(img.getX(), img.getY(), img.getX() + img.getWidth(), img.getY() + img.getHeight()).contains(x, y);
	}

	// Opens the item's editor with its settings; position is the item's index, or -1 for oNew.
	void edit(SDObject o, int pos) {
		Intent i = new Intent();
		// Every value travels as a string; onActivityResult parses the same keys back when the
		// editor returns.
		i.putExtra("position", "" + pos);
		if (o instanceof SDTextObj) {
			SDTextObj t = (SDTextObj) o;
			i.setClass(this, SDEditText.class);
			i.putExtra("contents", t.getText());
			i.putExtra("font", t.getFont());
			i.putExtra("fontsize", "" + t.getFontSize());
			i.putExtra("justification", "" + t.getJustification());
			i.putExtra("bold", "" + t.getBold());
			i.putExtra("italic", "" + t.getItalic());
			i.putExtra("underline", "" + t.getUnderline());
			i.putExtra("strike", "" + t.getStrike());
			i.putExtra("outline", "" + t.getOutline());
			startActivityForResult(i, EDIT_TEXT);
		} else if (o instanceof SDBoxObj) {
			SDBoxObj b = (SDBoxObj) o;
			i.setClass(this, SDEditBox.class);
			i.putExtra("boxtype", "" + b.getType());
			i.putExtra("boxwidth", "" + b.getWidth());
			i.putExtra("boxheight", "" + b.getHeight());
			i.putExtra("boxstyle", "" + b.getStyle());
			startActivityForResult(i, EDIT_BOX);
		} else {
			startActivityForResult(i.setClass(this, SDSelectImage.class), SELECT_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 99 (editor abandoned) and RESULT_CANCELED change nothing
		if (resultCode != RESULT_OK) return;
		if (requestCode == SAVE_FILE) {
			saveDesign(data.getStringExtra("filename"));
		} else if (requestCode == LOAD_FILE) {
			loadDesign(data);
		} else {
			// -1 selects oNew, so edits to a new item land on it and it joins aItems only on OK,
			// last and thus on top; an abandoned new item is simply dropped.
			int pos = Integer.parseInt(data.getStringExtra("position"));
			SDObject o = pos < 0 ? oNew : aItems.get(pos);
			if (requestCode == EDIT_TEXT) {
				SDTextObj t = (SDTextObj) o;
				t.setText(data.getStringExtra("contents"));
				t.setFont(data.getStringExtra("font"));
				t.setFontSize(Integer.parseInt(data.getStringExtra("fontsize")));
				t.setJustification(Integer.parseInt(data.getStringExtra("justification")));
				t.setBold(data.getStringExtra("bold").equals("true"));
				t.setItalic(data.getStringExtra("italic").equals("true"));
				t.setUnderline(data.getStringExtra("underline").equals("true"));
				t.setStrike(data.getStringExtra("strike").equals("true"));
				t.setOutline(data.getStringExtra("outline").equals("true"));
			} else if (requestCode == EDIT_BOX) {
				SDBoxObj b = (SDBoxObj) o;
				b.setType(Integer.parseInt(data.getStringExtra("boxtype")));
				// boxheight comes back as SDEditBox received it, and boxwidth too when its field
				// was left empty.
				b.setWidth(Integer.parseInt(data.getStringExtra("boxwidth")));
				b.setHeight(Integer.parseInt(data.getStringExtra("boxheight")));
				b.setStyle(Integer.parseInt(data.getStringExtra("boxstyle")));
			} else {
				SDImgObj img = (SDImgObj) o;
				img.setName(data.getStringExtra("imagename"));
				setImage(img, Integer.parseInt(data.getStringExtra("imageid")));
			}
			if (pos < 0) aItems.add(o);
		}
		redraw();
	}

	/**
	 * Used both for the picker's result and for images read from a file, so both paths set
	 * resources, id and then the bitmap for the current ink code in this order.
	 */
	void setImage(SDImgObj img, int id) {
		img.setResources(getResources());
		img.setID(id);
		img.setBitmap(sInkClr);
	}

	// Replaces the items with a design file's lines; filetype "template" names an asset, "userfile" a file.
	void loadDesign(Intent data) {
		try {
			String sFile = data.getStringExtra("filename");
			InputStream is = data.getStringExtra("filetype").equals("template") ? getAssets().open(sFile) : new FileInputStream(sFile);
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			// Items are cleared only once the stream is open, so a file that cannot be opened
			// keeps the current design; lines with no known opening tag are skipped.
			aItems.clear();
			String s;
			while ((s = in.readLine()) != null) {
				SDObject o = null;
				if (s.startsWith("<text>")) o = new SDTextObj("", 0, 0);
				if (s.startsWith("<box>")) o = new SDBoxObj(0, 0);
				if (s.startsWith("<img>")) o = new SDImgObj(0, 0);
				if (o == null) continue;
				o.load(s);
				// an image's name is its full resource name, e.g. si.valnerex.stampworldapp:drawable/user_ok001
				if (o instanceof SDImgObj) setImage((SDImgObj) o, getResources().getIdentifier(((SDImgObj) o).getName(), null, null));
				aItems.add(o);
			}
			in.close();
		} catch (IOException e) {
			Toast.makeText(this, "error" + e, Toast.LENGTH_SHORT).show();
		}
	}

	// Writes stampworldapp/<name>.swa on external storage and ends with stampfile "<name>.swa".
	void saveDesign(String sName) {
		try {
			// FileWriter does not create the stampworldapp directory and overwrites a file of the
			// same name; a failed write shows the error and leaves the designer open with no
			// result.
			BufferedWriter out = new BufferedWriter(new FileWriter(new File(Environment.getExternalStorageDirectory(), "stampworldapp/" + sName + ".swa")));
			for (SDObject o : aItems) o.save(out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "error" + e, Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("stampfile", sName + ".swa"));
		finish();
	}

	void redraw() {
		// Each redraw starts from white and repaints the outline and every item, so any change to
		// aItems shows once redraw runs.
		bmStamp.eraseColor(Color.WHITE);
		Canvas c = new Canvas(bmStamp);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.LTGRAY);
		// The outline is inset by one pixel so its right and bottom strokes fall inside the
		// bitmap; shape "C" or "E" gets an oval, any other a rectangle.
		RectF outline = new RectF(0, 0, bmStamp.getWidth() - 1, bmStamp.getHeight() - 1);
		if (sShape.equals("C") || sShape.equals("E")) c.drawOval(outline, p);
		else c.drawRect(outline, p);
		p.setColor(nInkColor);
		for (SDObject o : aItems) {
			if (o instanceof SDTextObj) {
				SDTextObj t = (SDTextObj) o;
				Paint tp = textPaint(t);
				t.setWidth(tp.measureText(t.getText()));
				c.drawText(t.getText(), textX(t, tp), t.getY(), tp);
			} else if (o instanceof SDBoxObj) {
				drawBox(c, (SDBoxObj) o, p);
			} else {
				SDImgObj img = (SDImgObj) o;
				c.drawBitmap(img.getBitmap(), null, new RectF(img.getX(), img.getY(), img.getX() + img.getWidth(), img.getY() + img.getHeight()), null);
			}
		}
		ivStamp.setImageBitmap(bmStamp);
	}

	Paint textPaint(SDTextObj t) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(nInkColor);
		// The font name must match an asset fonts/<name>.ttf; the typeface is loaded again on
		// every call.
		p.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + t.getFont() + ".ttf"));
		p.setTextSize(t.getFontSize());
		p.setFakeBoldText(t.getBold());
		// A negative skew slants the glyphs to the right as a fake italic; outline text is stroked
		// instead of filled.
		p.setTextSkewX(t.getItalic() ? -0.25f : 0);
		p.setUnderlineText(t.getUnderline());
		p.setStrikeThruText(t.getStrike());
		if (t.getOutline()) p.setStyle(Paint.Style.STROKE);
		return p;
	}

	// Where the text starts for its justification (SDEditText.just): 0 none at x, 1 centred on
	// the imprint, 2 left and 3 right at the margin.
	float textX(SDTextObj t, Paint p) {
		// E.g. on a 470 pixel imprint a 100 pixel wide text starts at 185 when centred, at 10 when
		// left and at 360 when right justified; any other value uses the item's own x.
		float w = p.measureText(t.getText());
		switch (t.getJustification()) {
			case 1: return (bmStamp.getWidth() - w) / 2;
			case 2: return MARGIN;
			case 3: return bmStamp.getWidth() - MARGIN - w;
		}
		return t.getX();
	}

	// STYLE_LINE draws one line; STYLE_RECT11 a second equal line LINE_GAP inside (below a horizontal
	// line, right of a vertical one); STYLE_RECT21 the same with the first line thick.
	void drawBox(Canvas c, SDBoxObj b, Paint p) {
		float x = b.getX(), y = b.getY(), w = b.getWidth(), h = b.getHeight();
		// E.g. a horizontal RECT21 line at y 50 draws 5 pixels thick at 50 and 2 pixels thick at
		// 58; a RECT11 rectangle at (100, 50), 156 by 60, gets a second rectangle (108, 58)-(248,
		// 102).
		int lines = b.getStyle() == SDBoxObj.STYLE_LINE ? 1 : 2;
		for (int i = 0; i < lines; i++) {
			float d = i * LINE_GAP;
			// The stroke width is set on the shared paint for every line, so no earlier box's
			// width carries over.
			p.setStrokeWidth(i == 0 && b.getStyle() == SDBoxObj.STYLE_RECT21 ? 5 : 2);
			if (b.getType() == SDBoxObj.TYPE_LINEH) c.drawLine(x, y + d, x + w, y + d, p);
			else if (b.getType() == SDBoxObj.TYPE_LINEV) c.drawLine(x + d, y, x + d, y + h, p);
			else c.drawRect(x + d, y + d, x + w - d, y + h - d, p);
		}
	}

	@Override
	public void onBackPressed() {
		// Back only leaves after Yes, reporting RESULT_CANCELED; No just closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.doYouWantToCancel))
				.setMessage(getString(R.string.dataNotSaved))
				.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						setResult(RESULT_CANCELED);
						finish();
					}
				})
				.setNegativeButton(getString(R.string.No), null)
				.show();
	}
}
