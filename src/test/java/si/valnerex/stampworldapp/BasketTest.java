/*
 * Drives the basket, buyer and order screens under Robolectric against the stub server, and calls
 * two StampBasket helpers directly. Each test starts from an empty static basket and the main
 * screen. add puts an SWStamp with prices in cents into the basket, basket() adds three and opens
 * StampBasket, and cell reaches a table cell by row and column, row 0 being the header.
 */
package si.valnerex.stampworldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.text.InputFilter;
import android.text.SpannedString;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BasketTest {
	private StampWorld main;

	@Before
	public void setUp() {
		// The basket is static, so without this it would carry stamps over from the previous test.
		StampWorld.aStampBasket.clear();
		main = Screens.main();
	}

	private static void add(String body, String bodyClr, String inkClr, String service, int price, String unit,
			int local, int global, int count, boolean enabled, String file) {
		SWStamp s = new SWStamp();
		s.setBody(body); s.setBodyColor(bodyClr); s.setInkColor(inkClr); s.setService(service);
		s.setPrice(price); s.setPriceUnit(unit); s.setDeliveryLocal(local); s.setDeliveryGlobal(global);
		// The delivery charged is the global one, e.g. 900 cents shows as 9.00.
		s.setDelivery(global); s.setDeliveryUnit(unit); s.setCount(count); s.setEnabled(enabled); s.setFileName(file);
		StampWorld.aStampBasket.add(s);
	}

	private StampBasket basket() {
		add("Trodat Printy 4912", "bl", "bk", "stampsi", 1250, "EUR", 250, 900, 2, true, "tb1.swa");
		add("Colop Printer 30", "bl", "rd", "stampsi", 1190, "EUR", 250, 900, 0, true, "tb2.swa");
		add("Shiny S-542", "bl", "rd", "usstamp", 1099, "USD", 500, 1500, 1, true, "tb3.swa");
		main.StampBasket();
		return Screens.next(main, StampBasket.class);
	}

	private static View cell(StampBasket b, int row, int col) {
		// Column 0 holds the description, 1 the count field and 2 the control whose click takes a
		// stamp out of the order or puts it back in.
		return ((TableRow) ((TableLayout) b.findViewById(R.id.tableLayout1)).getChildAt(row)).getChildAt(col);
	}

	private static String total(StampBasket b) {
		return ((TextView) b.findViewById(R.id.tvTotal)).getText().toString();
	}

	// job 8: rows, totals per currency with one delivery per service, "add new" hands counts/enabled back
	@Test
	public void basketTotalsAndAddNew() {
		main.StampBasket();
		StampBasket empty = Screens.next(main, StampBasket.class);
		assertFalse(empty.findViewById(R.id.BtnOrder).isEnabled());
		assertEquals("", total(empty));

		StampBasket b = basket();
		assertEquals(4, ((TableLayout) b.findViewById(R.id.tableLayout1)).getChildCount());
		assertEquals("Trodat Printy 4912\n12.50 9.00 stampsi", ((TextView) cell(b, 1, 0)).getText().toString());
		assertEquals("2", ((EditText) cell(b, 1, 1)).getText().toString());
		// Colop's count of 0 is shown as 1.
		assertEquals("1", ((EditText) cell(b, 2, 1)).getText().toString());
		// Worked: EUR 2 × 12.50 + 1 × 11.90 = 36.90, with stampsi's 9.00 delivery counted once for
		// both stamps; USD 1 × 10.99 with 15.00 delivery.
		assertEquals("36.90EUR ,9.00EUR, 10.99USD ,15.00USD", total(b));
		((EditText) cell(b, 2, 1)).setText("3");
		// Count 3 for Colop: 25.00 + 35.70 = 60.70.
		assertEquals("60.70EUR ,9.00EUR, 10.99USD ,15.00USD", total(b));
		cell(b, 3, 2).performClick();
		// Taking out the only USD stamp drops that currency entirely; taking out Trodat then
		// leaves 35.70, and the second click puts it back.
		assertEquals("60.70EUR ,9.00EUR", total(b));
		cell(b, 1, 2).performClick();
		assertEquals("35.70EUR ,9.00EUR", total(b));
		cell(b, 1, 2).performClick();

		// Leaving through add new writes the edited counts and enabled flags back into the static
		// basket, so reopening it shows the same total.
		b.findViewById(R.id.BtnAddNew).performClick();
		assertTrue(b.isFinishing());
		Screens.back(main, b);
		List<SWStamp> l = StampWorld.aStampBasket;
		assertEquals(3, l.size());
		assertEquals(2, l.get(0).getCount());
		assertEquals(3, l.get(1).getCount());
		assertTrue(l.get(0).getEnabled());
		assertFalse(l.get(2).getEnabled());
		main.StampBasket();
		assertEquals("60.70EUR ,9.00EUR", total(Screens.next(main, StampBasket.class)));
	}

	// job 9: buyer details checked, saved and read back; the order and its design file reach the stub
	@Test
	public void orderWithBuyerDetails() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "stampworldapp");
		List<String> design = Arrays.asList("<text><value>Ana Novak</value><x>10</x><y>20</y></text>",
				"<box><type>0</type><style>1</style></box>");
		// Written before the order so the upload has files to send; tb0.swa is never written, as
		// its stamp is taken out of the order.
		Files.write(new File(dir, "tb1.swa").toPath(), design);
		Files.write(new File(dir, "tb2.swa").toPath(), design.subList(0, 1));
		add("Trodat Printy 4911", "bl", "bk", "stampsi", 990, "EUR", 250, 900, 1, true, "tb0.swa");
		StampBasket b = basket();
		// Rows 1 and 4, Trodat 4911 and the USD stamp, are taken out, leaving the two stampsi
		// stamps.
		cell(b, 1, 2).performClick();
		cell(b, 4, 2).performClick();

		b.findViewById(R.id.BtnOrder).performClick();
		StampBuyer buyer = Screens.next(b, StampBuyer.class);
		int[] ids = {R.id.eEmail, R.id.ePhoneNumber, R.id.eName, R.id.eSurname, R.id.eCompany, R.id.eAddress,
				R.id.ePostalCode, R.id.eCity, R.id.eCountry, R.id.eState};
		String[] vals = {"buyer.example.com", "031123456", "", "Novak", "A&B d.o.o.", "Slovenska1", "1000", "New York",
				"Slovenija", "SI"};
		for (int i = 0; i < ids.length; i++) ((EditText) buyer.findViewById(ids[i])).setText(vals[i]);
		buyer.findViewById(R.id.BtnOK).performClick();
		// An email without '@' and an empty name keep the form open, mark those fields with the
		// error background and save nothing.
		assertFalse(buyer.isFinishing());
		assertEquals(R.drawable.btn_error00, shadowOf(buyer.findViewById(R.id.eEmail).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_error00, shadowOf(buyer.findViewById(R.id.eName).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_normal00, shadowOf(buyer.findViewById(R.id.eSurname).getBackground()).getCreatedFromResId());
		File props = new File(dir, "stampworld.properties");
		assertFalse(props.exists());
		((EditText) buyer.findViewById(R.id.eEmail)).setText("buyer@example.com");
		((EditText) buyer.findViewById(R.id.eName)).setText("Ana");
		buyer.findViewById(R.id.BtnOK).performClick();
		assertTrue(buyer.isFinishing());
		// Valid details finish the form and are saved one tag per line, then fill the form when it
		// opens again.
		assertTrue(Files.readAllLines(props.toPath()).contains("<city>New York</city>"));
		b.findViewById(R.id.BtnOrder).performClick();
		StampBuyer again = Screens.next(b, StampBuyer.class);
		assertEquals("buyer@example.com", ((EditText) again.findViewById(R.id.eEmail)).getText().toString());
		assertEquals("New York", ((EditText) again.findViewById(R.id.eCity)).getText().toString());

		File orders = new File("target/stub/orders");
		// Order files already there are remembered so exactly the new one can be found.
		Set<String> before = new HashSet<>(Arrays.asList(orders.exists() ? orders.list() : new String[0]));
		Screens.back(b, buyer);
		Screens.idle();
		assertTrue(b.bOrderSentOK);

		List<String> added = new ArrayList<>(Arrays.asList(orders.list()));
		added.removeAll(before);
		assertEquals(1, added.size());
		String code = added.get(0).replace(".txt", "");
		// Index 9 is 'A' plus the service name's length, 7 for stampsi, and every second letter
		// from index 11 spells the service in capitals.
		assertEquals('A' + 7, code.charAt(9));
		assertEquals("STAMPSI", "" + code.charAt(11) + code.charAt(13) + code.charAt(15) + code.charAt(17)
				+ code.charAt(19) + code.charAt(21) + code.charAt(23));
		List<String> rec = Files.readAllLines(new File(orders, added.get(0)).toPath());
		// Spaces in the sent values become underscores, colours are sent as name and code, and
		// only the two ordered stamps are listed.
		for (String s : new String[] {"items=2", "body0=Trodat_Printy_4912", "cnt0=2", "bodycolor0=Blue_bl",
				"inkcolor0=Black_bk", "price0=12.50", "body1=Colop_Printer_30", "cnt1=1", "email=buyer@example.com",
				"name=Ana", "company=A&B_d.o.o.", "city=New_York", "state=SI"})
			assertTrue(s, rec.contains(s));
		String fil0 = rec.stream().filter(s -> s.startsWith("fil0=")).findFirst().get().substring(5);
		assertTrue(fil0.endsWith("_tb1.swa"));
		// The stub stored the uploaded design line for line, under a name ending in the local file
		// name.
		assertEquals(design, Files.readAllLines(new File("target/stub/files", fil0).toPath()));

		File[] swo = dir.listFiles((d, n) -> n.startsWith("order_") && n.endsWith(".swo"));
		assertEquals(1, swo.length);
		List<String> saved = Files.readAllLines(swo[0].toPath());
		assertTrue(saved.contains("<manufacturer>stampsi</manufacturer>"));
		assertTrue(saved.contains("   <city>New_York</city>"));
		assertTrue(saved.contains("   <delivery>9.00</delivery>"));

		// Once sent, the order button and every cell are locked; add new then reports "0" stamps
		// and the basket is emptied.
		assertFalse(b.findViewById(R.id.BtnOrder).isEnabled());
		for (int r = 1; r <= 4; r++)
			for (int c = 0; c < 3; c++) assertFalse(r + "/" + c, cell(b, r, c).isEnabled());
		b.findViewById(R.id.BtnAddNew).performClick();
		assertEquals("0", b.getIntent().getStringExtra("stampsin"));
		Screens.back(main, b);
		assertTrue(StampWorld.aStampBasket.isEmpty());
	}

	// job 9: a design file that can't be sent fails the order, which stays open to be sent again
	@Test
	public void failedUploadLeavesOrderOpen() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "stampworldapp");
		Files.write(new File(dir, "tb1.swa").toPath(), List.of("<box><type>0</type></box>"));
		// Saved buyer details let the form's OK pass without typing.
		Files.write(new File(dir, "stampworld.properties").toPath(), List.of("<email>a@b.si</email>", "<name>Ana</name>",
				"<surname>Novak</surname>", "<address>Cesta 1</address>", "<postal>1000</postal>", "<city>Kranj</city>", "<state>SI</state>"));
		StampBasket b = basket(); // stampsi's tb1.swa uploads, its tb2.swa is missing
		cell(b, 3, 2).performClick(); // usstamp's stamp not ordered
		b.findViewById(R.id.BtnOrder).performClick();
		StampBuyer buyer = Screens.next(b, StampBuyer.class);
		buyer.findViewById(R.id.BtnOK).performClick();
		Screens.back(b, buyer);
		Screens.idle();
		assertFalse(b.bOrderSentOK);
		// The missing tb2.swa fails the order, shown as "err2", and the order button and cells
		// stay usable.
		assertEquals("err2", ShadowToast.getTextOfLatestToast());
		assertTrue(b.findViewById(R.id.BtnOrder).isEnabled());
		assertTrue(cell(b, 1, 2).isEnabled());
	}

	// rule: generateCode's 50 letters hide month, service length and letters, and six GINGER markers
	@Test
	public void generateCodeLayout() {
		StampBasket sb = new StampBasket();
		// Positions 1 to 6 hold, in this swapped order, letters whose offset p from 'A' points at
		// index 2p, where the letters of GINGER stand; e.g. 'J' at index 2 gives p 9, so index 18
		// must be 'G'.
		int[] at = {2, 1, 4, 3, 6, 5};
		for (String service : new String[] {"stampsi", "pecat", "usstamp"})
			for (int n = 0; n < 100; n++) {
				String code = sb.generateCode(service);
				assertEquals(50, code.length());
				assertTrue(code, code.matches("[A-Z]{50}"));
				// Index 8 is 'A' plus the zero-based month, e.g. 'A' in January.
				assertEquals('A' + Calendar.getInstance().get(Calendar.MONTH), code.charAt(8));
				assertEquals('A' + service.length(), code.charAt(9));
				for (int i = 0; i < service.length(); i++)
					assertEquals(Character.toUpperCase(service.charAt(i)), code.charAt(11 + 2 * i));
				Set<Integer> seen = new HashSet<>();
				for (int k = 0; k < 6; k++) {
					int p = code.charAt(at[k]) - 'A';
					// The six offsets are distinct and between 9 and 24, so the markers sit at
					// even indexes 18 to 48.
					assertTrue(code, p >= 9 && p <= 24 && seen.add(p));
					assertEquals(code, "GINGER".charAt(k), code.charAt(2 * p));
				}
			}
	}

	// rule: InputFilterMinMax keeps in-range numbers, drops the rest and non-digits, accepts reversed bounds
	@Test
	public void quantityFilter() {
		StampBasket sb = new StampBasket();
		InputFilter f = sb.new InputFilterMinMax("1", "999");
		// An InputFilter returns null to accept the typed text and "" to reject it: "99" plus "9"
		// is 999, in range; "999" plus "9" is 9999, above it.
		assertNull(f.filter("9", 0, 1, new SpannedString("99"), 2, 2));
		assertEquals("", f.filter("9", 0, 1, new SpannedString("999"), 3, 3));
		assertEquals("", f.filter("x", 0, 1, new SpannedString("1"), 1, 1));
		assertEquals("", f.filter("0", 0, 1, new SpannedString(""), 0, 0));
		InputFilter r = sb.new InputFilterMinMax(999, 1);
		// Bounds given as 999 and 1 still accept 5 and reject 0.
		assertNull(r.filter("5", 0, 1, new SpannedString(""), 0, 0));
		assertEquals("", r.filter("0", 0, 1, new SpannedString(""), 0, 0));
	}
}
