/*
 * Robolectric tests that drive the stamp designer from the main StampWorld screen through the
 * Screens helper. They cover adding, editing and cancelling items, loading templates and saved
 * designs, and ordering a design into the basket. They also cover picking a file with FileBrowser
 * and checking that item save lines load back correctly. The static StampWorld.aStampBasket and
 * the folder in dir are shared state, reset or rebuilt in setUp before every test. The helpers
 * designer, load and order each open a child screen, act on it and hand its result back with
 * Screens.back. line() serialises one item through save, and loaded() feeds a line into load and
 * then serialises the item again.
 */
package si.valnerex.stampworldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics mode gives bitmaps real pixels, which the red-centre check on the picked image
 * and the canvas size checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignerTest {
	/**
	 * The 47x18mm in this string matches the 470x180 canvas that designer() asserts.
	 */
	static final String STAMP = "Trodat Printy 4912; 47x18mm  12";
	/**
	 * Asset path of a template; the template test expects it as the current stamp's image when
	 * this template is picked.
	 */
	static final String TEMPLATE = "templates/en/company_address.swa";
	/**
	 * The folder where order() saves designs and where FileBrowser starts listing.
	 */
	File dir;

	@Before
	public void setUp() {
		// The basket is static, so it would keep items from earlier tests without this clear, and
		// the size-1 check after ordering would fail.
		StampWorld.aStampBasket.clear();
		dir = new File(Environment.getExternalStorageDirectory(), "stampworldapp");
	}

	// Job 7: add a text and a box, pick an image; edit the box (OK applies, Back changes nothing); order into the basket.
	@Test
	public void designerAddsEditsAndOrdersIntoBasket() throws Exception {
		StampWorld main = Screens.main();
		// The Pocket group chosen here is why the ordered stamp later reports group "POC".
		main.findViewById(R.id.rbPocket).performClick();
		StampDesigner d = designer(main);
		// A touch on an empty spot in the default mode opens SDEditText for a new item, which it
		// signals with position "-1".
		d.touch(50, 100);
		SDEditText et = Screens.next(d, SDEditText.class);
		assertEquals("-1", et.getIntent().getStringExtra("position"));
		et.editContents.setText("Hello");
		et.tbtnBold.setChecked(true);
		et.findViewById(R.id.btnOk).performClick();
		// OK only sets the editor's result; Screens.back delivers it to the designer, which then
		// adds the text item.
		Screens.back(d, et);
		d.findViewById(R.id.btnBox).performClick();
		// After btnBox the touch adds a box instead of text; the editor suggests a width of 156.
		d.touch(300, 20);
		SDEditBox eb = Screens.next(d, SDEditBox.class);
		assertEquals("156", eb.getIntent().getStringExtra("boxwidth"));
		eb.editBoxWidth.setText("100");
		eb.spStyle.setSelection(SDBoxObj.STYLE_RECT21);
		eb.findViewById(R.id.btnOk).performClick();
		Screens.back(d, eb);
		d.findViewById(R.id.btnImage).performClick();
		d.touch(20, 150);
		SDSelectImage si = Screens.next(d, SDSelectImage.class);
		// Grid position 2 is user_info001, as the result extras below confirm.
		si.<GridView>findViewById(R.id.gridview).performItemClick(null, 2, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(si).getResultCode());
		Intent pick = shadowOf(si).getResultIntent();
		assertEquals("-1", pick.getStringExtra("position"));
		assertEquals("" + R.drawable.user_info001, pick.getStringExtra("imageid"));
		assertEquals("si.valnerex.stampworldapp:drawable/user_info001", pick.getStringExtra("imagename"));
		Screens.back(d, si);

		// Items stay in the order they were added: text, box, image.
		assertEquals(3, d.aItems.size());
		SDTextObj t = (SDTextObj) d.aItems.get(0);
		assertEquals("Hello", t.getText());
		assertEquals(50f, t.getX(), 0);
		assertEquals(100f, t.getY(), 0);
		// The editor changed only the text and bold, so the size 40 and the font droidsans are the
		// defaults.
		assertEquals(40, t.getFontSize());
		assertEquals("droidsans", t.getFont());
		assertTrue(t.getBold());
		SDBoxObj b = (SDBoxObj) d.aItems.get(1);
		assertEquals(SDBoxObj.TYPE_RECT, b.getType());
		assertEquals(SDBoxObj.STYLE_RECT21, b.getStyle());
		assertEquals(100, b.getWidth());
		// Only the width was edited, so the height keeps its proposed 60.
		assertEquals(60, b.getHeight());
		SDImgObj img = (SDImgObj) d.aItems.get(2);
		assertEquals(20f, img.getX(), 0);
		assertEquals(72, img.getWidth()); // 48 pixels at 160 dpi, in 240-dpi units
		Bitmap bm = img.getBitmap();
		assertEquals(Color.RED, bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2));

		// This touch lies inside the box made at (300,20), so the existing box at index 1 opens
		// with its current width, and no new item is added.
		d.touch(300, 50);
		eb = Screens.next(d, SDEditBox.class);
		assertEquals("1", eb.getIntent().getStringExtra("position"));
		assertEquals("100", eb.getIntent().getStringExtra("boxwidth"));
		eb.editBoxWidth.setText("200");
		eb.spType.setSelection(SDBoxObj.TYPE_LINEV);
		// OK changes the same object that b holds, so the checks on b below see the new width and
		// type.
		eb.findViewById(R.id.btnOk).performClick();
		Screens.back(d, eb);
		assertEquals(3, d.aItems.size());
		assertEquals(200, b.getWidth());
		assertEquals(SDBoxObj.TYPE_LINEV, b.getType());
		d.touch(300, 50);
		eb = Screens.next(d, SDEditBox.class);
		eb.editBoxWidth.setText("7");
		eb.spType.setSelection(SDBoxObj.TYPE_RECT);
		// Back throws away the width 7 and the type change.
		eb.findViewById(R.id.btnBack).performClick();
		Screens.back(d, eb);
		assertEquals(3, d.aItems.size());
		assertEquals(200, b.getWidth());
		assertEquals(SDBoxObj.TYPE_LINEV, b.getType());
		d.findViewById(R.id.btnBox).performClick();
		d.touch(150, 160);
		eb = Screens.next(d, SDEditBox.class);
		// Cancelling a new box adds nothing, so the count stays at 3.
		eb.findViewById(R.id.btnBack).performClick();
		Screens.back(d, eb);
		assertEquals(3, d.aItems.size());

		// The name " my design " is trimmed and its inner space becomes "_", which gives
		// my_design.swa.
		order(d, " my design ");
		File f = new File(dir, "my_design.swa");
		List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		// Each file line is the item's save line without its "\r\n" ending, in item order.
		assertEquals(List.of(line(t).trim(), line(b).trim(), line(img).trim()), lines);
		assertTrue(lines.get(0).startsWith("<text><value>Hello</value>"));
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("my_design.swa", shadowOf(d).getResultIntent().getStringExtra("stampfile"));
		// Handing the designer's result to main puts the design in the basket and starts
		// StampBasket.
		Screens.back(main, d);
		assertEquals("POC", main.swCurrStampObj.getGroup());
		assertEquals(1, StampWorld.aStampBasket.size());
		assertEquals("my_design.swa", StampWorld.aStampBasket.get(0).getFileName());
		StampBasket basket = Screens.next(main, StampBasket.class);
		assertEquals("1", basket.getIntent().getStringExtra("stampsin"));
		assertEquals("my_design.swa", basket.getIntent().getStringExtra("stampfile0"));
		assertEquals("Trodat Printy 4912", basket.getIntent().getStringExtra("body0"));
	}

	// Job 7: btnLoad loads a template (btnTemplates list) and a saved design (back on the my-stamps list).
	@Test
	public void designerLoadsTemplateAndSavedDesign() throws Exception {
		StampWorld main = Screens.main();
		StampDesigner d = designer(main);
		// One toggle click is enough to show the template list.
		LoadDialog l = load(d, true, "company_address.swa");
		assertEquals("Templates:", l.tvTemplates.getText().toString());
		assertTemplate(d, "Company Ltd.");
		order(d, "mine");
		List<String> saved = Files.readAllLines(new File(dir, "mine.swa").toPath(), StandardCharsets.UTF_8);

		StampDesigner d2 = designer(main);
		l = load(d2, false, "mine.swa");
		// For a saved design, LoadDialog returns the full path in "filename".
		assertEquals(new File(dir, "mine.swa").getPath(), shadowOf(l).getResultIntent().getStringExtra("filename"));
		assertTemplate(d2, "Company Ltd.");
		List<String> now = new ArrayList<>();
		for (SDObject o : d2.aItems) now.add(line(o).trim());
		// The design reloaded from mine.swa saves to the same lines as the file, so save and load
		// round-trip.
		assertEquals(saved, now);
	}

	// Job 12: in debug mode BtnTemplate picks a template or a saved file, and the designer opens with it.
	@Test
	public void mainScreenTemplateOpensInDesigner() throws Exception {
		StampWorld main = Screens.main();
		// btnTemplate stays disabled until the debug setting is made below.
		assertFalse(main.btnTemplate.isEnabled());
		shadowOf(main).clickMenuItem(R.id.settings);
		StampSetup setup = Screens.next(main, StampSetup.class);
		setup.sDbg = "debugland";
		setup.findViewById(R.id.BtnOK).performClick();
		Screens.back(main, setup);
		assertTrue(main.btnTemplate.isEnabled());
		// Makes a copy of the template whose first text reads "My Firm", so the saved-file case
		// can be told apart from the template.
		try (java.io.InputStream in = main.getAssets().open(TEMPLATE)) {
			Files.writeString(new File(dir, "saved.swa").toPath(),
					new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("Company Ltd.", "My Firm"));
		}
		// Each row holds the button text, the expected "filetype" extra, the expected stamp image
		// path and the expected first text.
		String[][] picks = { { "company_address.swa", "template", TEMPLATE, "Company Ltd." },
				{ "saved.swa", "userfile", new File(dir, "saved.swa").getPath(), "My Firm" } };
		for (String[] p : picks) {
			main.btnTemplate.performClick();
			LoadDialog l = Screens.next(main, LoadDialog.class);
			// Saved files are listed by default, and templates need one click on btnTemplates.
			if (p[1].equals("template")) l.findViewById(R.id.btnTemplates).performClick();
			Screens.<Button>withText(l.layout, p[0]).performClick();
			Screens.back(main, l);
			assertEquals(p[2], main.swCurrStampObj.getImage());
			StampDesigner d = designer(main);
			assertEquals(p[1], d.getIntent().getStringExtra("filetype"));
			assertTemplate(d, p[3]);
		}
	}

	// Job 12: FileBrowser lists the storage folder, goes into a folder and up, filters by fileExt and returns the picked file.
	@Test
	public void fileBrowserPicksFile() throws Exception {
		// mkdirs returns false if the folder already exists, so this check relies on fresh storage
		// in each test.
		assertTrue(dir.mkdirs());
		File swa = new File(dir, "a.swa");
		Files.write(swa.toPath(), new byte[0]);
		Files.write(new File(dir, "b.txt").toPath(), new byte[0]);
		FileBrowser fb = Robolectric.buildActivity(FileBrowser.class,
				new Intent().putExtra("fileExt", ".swa")).setup().get();
		// "." and ".." are padded to 12 characters, and folders and files follow them with a
		// leading "/"; index 2 is the first real entry.
		assertEquals(List.of(".           ", "..          ", "/stampworldapp"), entries(fb));
		fb.onListItemClick(fb.getListView(), null, 2, 2);
		// Inside the folder only a.swa is listed, because b.txt does not match fileExt ".swa".
		assertEquals(List.of(".           ", "..          ", "/a.swa"), entries(fb));
		fb.onListItemClick(fb.getListView(), null, 1, 1);
		// Index 1, "..", goes back up one level.
		assertEquals(List.of(".           ", "..          ", "/stampworldapp"), entries(fb));
		fb.onListItemClick(fb.getListView(), null, 2, 2);
		// The first click enters the folder and the second picks a.swa, which only opens a
		// confirmation dialog.
		fb.onListItemClick(fb.getListView(), null, 2, 2);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertFalse(fb.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted, so that finish() and the result take effect
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fb.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(fb).getResultCode());
		assertEquals(swa.getAbsolutePath(), shadowOf(fb).getResultIntent().getStringExtra("returnedData"));
	}

	// Rule: a picture takes the same size in the design on a dense screen (96 pixels at 320 dpi)
	@Test
	@Config(qualifiers = "xhdpi")
	public void imageSizeOnDenseScreen() {
		// On a 320-dpi screen the 96 pixels count as 96*240/320 = 72 units, the same as 48 pixels
		// at 160 dpi.
		SDImgObj img = new SDImgObj(0, 0);
		img.setResources(RuntimeEnvironment.getApplication().getResources());
		img.setID(R.drawable.user_info001);
		img.setBitmap("bk");
		assertEquals(72, img.getWidth());
		assertEquals(72, img.getHeight());
	}

	// Rules: save lines load back into equal items; a missing tag leaves the fields after it unchanged.
	@Test
	public void itemLinesLoadBackAndMissingTagKeepsLaterFields() {
		// Each line carries every field, so an exact match after load and save also fixes the tag
		// order and the "\r\n" ending.
		String text = "<text><value>Hi there</value><x>12.5</x><y>30.0</y><font>caesar</font><fontsize>22</fontsize>"
				+ "<codepage>5</codepage><textwidth>0.0</textwidth><bold>true</bold><italic>true</italic><outline>true</outline>"
				+ "<underline>true</underline><strike>true</strike><justification>3</justification><mirror>1</mirror>"
				+ "<rotation>45.0</rotation><charspacing>2</charspacing><rounded>1</rounded><radius>30</radius></text>\r\n";
		String box = "<box><type>2</type><style>1</style><x>7.0</x><y>8.0</y><boxwidth>90</boxwidth><boxheight>40</boxheight>"
				+ "<justification>3</justification><mirror>1</mirror><rotation>90.0</rotation></box>\r\n";
		String img = "<img><name>si.valnerex.stampworldapp:drawable/user_dog001</name><x>3.0</x><y>4.0</y><width>64</width>"
				+ "<height>48</height><scalex>1.5</scalex><scaley>0.5</scaley><justification>2</justification><mirror>1</mirror>"
				+ "<rotation>180.0</rotation></img>\r\n";
		assertEquals(text, loaded(new SDTextObj("", 0, 0), text));
		assertEquals(box, loaded(new SDBoxObj(0, 0), box));
		assertEquals(img, loaded(new SDImgObj(0, 0), img));

		// Without boxwidth, the type, style, x and y before it come from the line, but the width
		// 30 and the later fields (justification 9, mirror 0, rotation 0.0) keep the constructor's
		// values.
		assertEquals("<box><type>2</type><style>1</style><x>7.0</x><y>8.0</y><boxwidth>30</boxwidth><boxheight>40</boxheight>"
				+ "<justification>9</justification><mirror>0</mirror><rotation>0.0</rotation></box>\r\n",
				loaded(new SDBoxObj(1, 2, 30, 40), box.replace("<boxwidth>90</boxwidth>", "")));
		SDTextObj t = new SDTextObj("old", 1, 2, 0, 10);
		// Only the font tag is missing: the text and font size are still read, but the font, bold
		// and codepage keep droidsans, false and -1 instead of the line's values.
		loaded(t, text.replace("<font>caesar</font>", ""));
		assertEquals("Hi there", t.getText());
		assertEquals(22, t.getFontSize());
		assertEquals("droidsans", t.getFont());
		assertFalse(t.getBold());
		assertEquals(-1, t.getCodepage());
		SDImgObj i = new SDImgObj(0, 0);
		// Without height, the width 64 is read, while the height stays 5 and scalex stays 1
		// instead of 1.5.
		loaded(i, img.replace("<height>48</height>", ""));
		assertEquals(64, i.getWidth());
		assertEquals(5, i.getHeight());
		assertEquals(1f, i.getScaleX(), 0);
	}

	/**
	 * Opens the designer for a rectangular Trodat Printy 4912 with body colour "bl" and ink "rd",
	 * and checks the 470x180 canvas built for 47x18 mm.
	 */
	private StampDesigner designer(StampWorld main) {
		main.swCurrStampObj.setShape("R");
		main.swCurrStampObj.setBody("Trodat Printy 4912");
		main.Design(STAMP, "bl", "rd");
		StampDesigner d = Screens.next(main, StampDesigner.class);
		assertEquals(470, d.bmStamp.getWidth());
		assertEquals(180, d.bmStamp.getHeight());
		return d;
	}

	/**
	 * The toggle is clicked once for templates and twice to get back to saved designs; the file is
	 * then picked by its button text, and the result goes back to the designer.
	 */
	private LoadDialog load(StampDesigner d, boolean template, String name) {
		d.findViewById(R.id.btnLoad).performClick();
		LoadDialog l = Screens.next(d, LoadDialog.class);
		Button toggle = l.findViewById(R.id.btnTemplates);
		toggle.performClick();
		if (!template) toggle.performClick();
		Screens.<Button>withText(l.layout, name).performClick();
		Screens.back(d, l);
		return l;
	}

	/**
	 * After OK in SaveDialog, Screens.back gives the name to the designer, which writes the file
	 * and finishes.
	 */
	private void order(StampDesigner d, String name) {
		d.findViewById(R.id.btnOrder).performClick();
		SaveDialog s = Screens.next(d, SaveDialog.class);
		s.editFileName.setText(name);
		s.findViewById(R.id.btnOk).performClick();
		Screens.back(d, s);
	}

	/**
	 * The template is a 460x170 frame box followed by three texts; only the first text differs
	 * between the template and the saved copy.
	 */
	private static void assertTemplate(StampDesigner d, String first) {
		assertEquals(4, d.aItems.size());
		SDBoxObj b = (SDBoxObj) d.aItems.get(0);
		assertEquals(460, b.getWidth());
		assertEquals(170, b.getHeight());
		String[] texts = { first, "Main Street 1", "1000 City" };
		for (int i = 0; i < 3; i++) assertEquals(texts[i], ((SDTextObj) d.aItems.get(i + 1)).getText());
		assertEquals("droidsansbold", ((SDTextObj) d.aItems.get(1)).getFont());
		assertEquals(44, ((SDTextObj) d.aItems.get(1)).getFontSize());
		assertEquals(1, ((SDTextObj) d.aItems.get(1)).getJustification());
	}

	private static List<String> entries(FileBrowser fb) {
		ListAdapter a = fb.getListAdapter();
		List<String> r = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) r.add((String) a.getItem(i));
		return r;
	}

	private static String loaded(SDObject o, String s) {
		o.load(s);
		return line(o);
	}

	/**
	 * The BufferedWriter must be flushed, or the StringWriter would miss the buffered line.
	 */
	private static String line(SDObject o) {
		StringWriter sw = new StringWriter();
		BufferedWriter w = new BufferedWriter(sw);
		o.save(w);
		try {
			w.flush();
		} catch (java.io.IOException e) {
			// An IOException is not expected on an in-memory writer, so it fails the test.
			throw new AssertionError(e);
		}
		return sw.toString();
	}
}
