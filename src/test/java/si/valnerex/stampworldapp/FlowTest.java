/*
 * Robolectric tests that walk the browsing path from the main screen to the designer. The path
 * goes from manufacturers to shapes, bodies, colours and offers, and a further test checks
 * StampService.stringCut. Before each test a ProxySelector is installed that records every URI
 * selected from the test thread, and after the test it restores the original selector and fails if
 * anything was recorded. The go and pick helpers click a view, run the main looper, return the
 * current child screen's result to StampWorld and then take the screen that StampWorld started.
 * Every step therefore passes through the main screen, as the app itself does.
 */
package si.valnerex.stampworldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlowTest {
	/**
	 * URIs requested from the test thread, which under Robolectric is the Android main thread.
	 */
	private final List<URI> readOnMain = new ArrayList<>();
	/**
	 * The selector that was in place before, kept so it can be restored and used for the real
	 * proxy choice.
	 */
	private ProxySelector proxies;

	// Android stops a screen that reads the server on its main thread: every request is watched
	@Before
	public void watchServerReads() {
		proxies = ProxySelector.getDefault();
		Thread main = Thread.currentThread();
		// Java URL connections ask the default ProxySelector before they connect, so a select call
		// on the main thread means a request was made there.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (Thread.currentThread() == main) readOnMain.add(uri);
				return proxies.select(uri);
			}
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				proxies.connectFailed(uri, sa, e);
			}
		});
	}

	@After
	public void noServerReadOnMainThread() {
		// The selector is restored before the check, so a failing test does not leave the watcher
		// installed.
		ProxySelector.setDefault(proxies);
		assertEquals(List.of(), readOnMain);
	}

	/**
	 * Idles the looper so that posted work and server replies are handled; a child screen's result
	 * then goes to main, which starts the next screen.
	 */
	private static <T extends Activity> T go(StampWorld main, Activity a, View v, Class<T> c) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		if (a != main) Screens.back(main, a);
		return Screens.next(main, c);
	}

	/**
	 * Finds the view with this exact text anywhere in the window and clicks it.
	 */
	private static <T extends Activity> T pick(StampWorld main, Activity a, String text, Class<T> c) {
		return go(main, a, Screens.withText(a.getWindow().getDecorView(), text), c);
	}

	private static <T extends Activity> T go(StampWorld main, Activity a, int id, Class<T> c) {
		return go(main, a, a.findViewById(id), c);
	}

	/**
	 * Every child of LinearLayout02 is expected to be a Button; their texts are returned in
	 * display order.
	 */
	private static List<String> buttons(Activity a) {
		ViewGroup g = a.findViewById(R.id.LinearLayout02);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) l.add(((Button) g.getChildAt(i)).getText().toString());
		return l;
	}

	/**
	 * Looks up a size drawable by name, with "i" put in front of the name when the default
	 * locale's country is USA.
	 */
	private static int size(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(
				(Locale.getDefault().getISO3Country().equals("USA") ? "i" : "") + name, "drawable", "si.valnerex.stampworldapp");
	}

	/**
	 * Resource ID of the drawable on the left of the view.
	 */
	private static int picture(TextView v) {
		return shadowOf(v.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	// Job 2: manufacturers of the network country, the worldwide fallback and on to the shapes.
	@Test
	public void byManufacturerCountryThenGlobalFallback() {
		StampWorld main = Screens.main("si");
		StampByManufacturer m = go(main, main, R.id.BtnByManufacturer, StampByManufacturer.class);
		assertEquals("si", m.getIntent().getStringExtra("state"));
		assertEquals(List.of("Trodat", "Colop"), buttons(m));
		// The country has manufacturers of its own, so no toast is shown.
		assertNull(ShadowToast.getTextOfLatestToast());
		StampByShape s = pick(main, m, "Colop", StampByShape.class);
		assertEquals("Colop", s.getIntent().getStringExtra("manufacturer"));
		assertEquals("si", s.getIntent().getStringExtra("state"));
		assertFalse(main.swCurrStampObj.getGlobalSearch());

		((RadioButton) main.findViewById(R.id.rbSpareparts)).performClick();
		m = go(main, main, R.id.BtnByManufacturer, StampByManufacturer.class);
		assertEquals(main.getString(R.string.ChangeToGlobal), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Trodat"), buttons(m));
		s = pick(main, m, "Trodat", StampByShape.class);
		assertTrue(main.swCurrStampObj.getGlobalSearch());
		assertEquals("", main.swCurrStampObj.getSearchISO());
		assertEquals("", s.getIntent().getStringExtra("state"));
		assertEquals(List.of("Rectangular"), buttons(s));
	}

	// Job 3: shapes of all manufacturers; back from a manufacturer's shapes returns to the manufacturers.
	@Test
	public void byShapeAllAndBackToManufacturers() {
		StampWorld main = Screens.main("");
		StampByShape s = go(main, main, R.id.BtnByShape, StampByShape.class);
		// From the main screen, shapes are listed for "unknown_union", which covers all
		// manufacturers.
		assertEquals("unknown_union", s.getIntent().getStringExtra("manufacturer"));
		assertEquals(List.of("Rectangular", "Square", "Round", "Oval", "Triangular"), buttons(s));
		s.findViewById(R.id.BtnBack).performClick();
		Screens.back(main, s);
		// Back from this list starts nothing new.
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		StampByManufacturer m = go(main, main, R.id.BtnByManufacturer, StampByManufacturer.class);
		s = pick(main, m, "Colop", StampByShape.class);
		assertEquals(List.of("Rectangular", "Oval"), buttons(s));
		m = go(main, s, R.id.BtnBack, StampByManufacturer.class);
		// No group button was clicked, so the group is "REG".
		assertEquals("REG", m.getIntent().getStringExtra("group"));

		// a shape without a name of its own shows its code
		((RadioButton) main.findViewById(R.id.rbOffice)).performClick();
		s = go(main, main, R.id.BtnByShape, StampByShape.class);
		assertEquals(List.of("Rectangular", "H"), buttons(s));
	}

	// Job 4: one button per body, zero quantity greyed, size picture; back goes to the shapes.
	@Test
	public void bodiesOfShapeAndBack() {
		StampWorld main = Screens.main("");
		StampByShape s = go(main, main, R.id.BtnByShape, StampByShape.class);
		StampBodies b = pick(main, s, "Rectangular", StampBodies.class);
		assertEquals(List.of("Trodat Printy 4912", "Trodat Printy 4911", "Colop Printer 30", "Shiny S-844"), buttons(b));
		Button b4912 = Screens.withText(b.findViewById(R.id.LinearLayout02), "Trodat Printy 4912");
		assertEquals(size("dim47x18r"), picture(b4912));
		// This body has quantity, so its text is not grey, unlike the 4922 below.
		assertNotEquals(Color.GRAY, b4912.getCurrentTextColor());

		s = go(main, b, R.id.BtnBack, StampByShape.class);
		assertEquals("unknown_union", s.getIntent().getStringExtra("manufacturer"));
		b = pick(main, s, "Square", StampBodies.class);
		Button b4922 = Screens.withText(b.findViewById(R.id.LinearLayout02), "Trodat Printy 4922");
		assertEquals(List.of("Trodat Printy 4922"), buttons(b));
		assertEquals(Color.GRAY, b4922.getCurrentTextColor());
		assertEquals(size("dim20x20s"), picture(b4922));
	}

	// Job 5: body colours from the server and the six inks; OK goes to the offers, back to the bodies.
	@Test
	public void coloursThenOffersOrBackToBodies() {
		StampWorld main = Screens.main("");
		StampByManufacturer m = go(main, main, R.id.BtnByManufacturer, StampByManufacturer.class);
		StampByShape s = pick(main, m, "Trodat", StampByShape.class);
		StampBodies b = pick(main, s, "Rectangular", StampBodies.class);
		StampExtra x = pick(main, b, "Trodat Printy 4912", StampExtra.class);
		// Back from colours reopens the bodies with the same manufacturer and shape code "R".
		b = go(main, x, R.id.BtnBack, StampBodies.class);
		assertEquals("Trodat", b.getIntent().getStringExtra("manufacturer"));
		assertEquals("R", b.getIntent().getStringExtra("shape"));

		x = pick(main, b, "Trodat Printy 4912", StampExtra.class);
		// The body colours come from the server, so they appear only after the looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ((Gallery) x.findViewById(R.id.bodyGallery)).getAdapter().getCount());
		assertEquals(x.getString(R.string.bl), ((TextView) x.findViewById(R.id.tvBodyClr)).getText().toString());
		Gallery inks = x.findViewById(R.id.inkGallery);
		assertEquals(6, inks.getAdapter().getCount());
		// Ink index 5 is red, and the label changes only after the looper has run.
		inks.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(x.getString(R.string.rd), ((TextView) x.findViewById(R.id.tvInkClr)).getText().toString());
		StampService o = go(main, x, R.id.BtnOK, StampService.class);
		assertEquals("bl", o.getIntent().getStringExtra("bodycolor"));
		assertEquals("rd", o.getIntent().getStringExtra("inkcolor"));
	}

	// Job 6: offers with price units, local or foreign delivery, and on to the designer.
	@Test
	public void offersThenDesigner() {
		StampWorld main = Screens.main("si");
		main.swCurrStampObj.setSearchISO(""); // worldwide, as the settings set it
		StampByShape s = go(main, main, R.id.BtnByShape, StampByShape.class);
		StampBodies b = pick(main, s, "Rectangular", StampBodies.class);
		StampExtra x = pick(main, b, "Trodat Printy 4912", StampExtra.class);
		StampService o = go(main, x, R.id.BtnOK, StampService.class);

		TableRow local = (TableRow) Screens.withText(o.findViewById(R.id.tableLayout1), "Pečat Maribor Maribor").getParent();
		assertEquals("11.90 EUR", ((TextView) local.getChildAt(1)).getText().toString());
		// The delivery price has a leading space that pads " 3.00" to the width of longer amounts;
		// local delivery is shown in green and foreign delivery in red.
		assertEquals(" 3.00 EUR", ((TextView) local.getChildAt(2)).getText().toString());
		assertEquals(Color.rgb(0, 128, 0), ((TextView) local.getChildAt(2)).getCurrentTextColor());
		assertEquals(R.drawable.ico_local, picture((TextView) local.getChildAt(0)));
		TableRow foreign = (TableRow) Screens.withText(o.findViewById(R.id.tableLayout1), "Stempel Berlin GmbH Berlin").getParent();
		assertEquals(" 8.00 EUR", ((TextView) foreign.getChildAt(2)).getText().toString());
		assertEquals(Color.rgb(194, 0, 0), ((TextView) foreign.getChildAt(2)).getCurrentTextColor());
		assertEquals(R.drawable.ico_global, picture((TextView) foreign.getChildAt(0)));

		StampDesigner d = go(main, o, foreign.getChildAt(0), StampDesigner.class);
		assertEquals("Trodat Printy 4912", d.getIntent().getStringExtra("stampName"));
		assertEquals("47", d.getIntent().getStringExtra("stampWidth"));
		assertEquals("18", d.getIntent().getStringExtra("stampHeight"));
		// The 8.00 EUR delivery of the chosen foreign offer is kept as 800.
		assertEquals(800, main.swCurrStampObj.getDelivery());
	}

	// Rule: StampService.stringCut keeps strings shorter than l and cuts longer ones to l-1 characters ending in "...".
	@Test
	public void stringCutRule() {
		StampService s = new StampService();
		assertEquals("", s.stringCut("", 20));
		assertEquals("Stempel Berlin GmbH", s.stringCut("Stempel Berlin GmbH", 20));
		// Twenty characters are not fewer than 20, so 16 are kept and "..." is added, making 19.
		assertEquals("abcdefghijklmnop...", s.stringCut("abcdefghijklmnopqrst", 20));
		assertEquals("Štampiljke Ljubl...", s.stringCut("Štampiljke Ljubljana d.o.o.", 20));
		assertEquals("abc", s.stringCut("abc", 4));
		// With l = 4 only 3 characters are allowed, so all of them are taken by "...".
		assertEquals("...", s.stringCut("abcd", 4));
	}
}
