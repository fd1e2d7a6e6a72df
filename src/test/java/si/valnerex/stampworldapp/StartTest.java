/*
 * Runs the main screen under Robolectric and checks start-up end to end: the server URL and search
 * country read at start, the group buttons, the settings and buyer screens sending values back,
 * the options menu dialogs, and keeping the current stamp when the activity is recreated. Every
 * test goes through Screens, which waits for the server reads and passes results between screens.
 * The asserted URL and catalogue entries therefore come from whatever server those HTTP reads
 * reach.
 */
package si.valnerex.stampworldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	// job 1: the main screen, the server URL from stampworld_server.php, the group buttons
	@Test
	public void mainScreenReadsServerAndSetsGroup() {
		// The network country "si" becomes the search ISO, and the template button starts
		// disabled; the second test shows it enabled once debug mode is on.
		StampWorld main = Screens.main("si");
		assertEquals("http://www.stamp-service.example/", main.swCurrStampObj.getServerURL());
		assertEquals("si", main.swCurrStampObj.getSearchISO());
		assertFalse(main.findViewById(R.id.BtnTemplate).isEnabled());
		// buttons and groups are parallel arrays: clicking buttons[i] must set groups[i].
		// rbRegular comes last, so "REG" is the group the manufacturer screen then receives.
		int[] buttons = { R.id.rbPocket, R.id.rbDater, R.id.rbOffice, R.id.rbSpareparts, R.id.rbRegular };
		String[] groups = { "POC", "DAT", "OFF", "SPP", "REG" };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(groups[i], main.swCurrStampObj.getGroup());
		}
		main.findViewById(R.id.BtnByManufacturer).performClick();
		// Screens.next also asserts the started class; the extras show that the group and the
		// network ISO are passed on as "group" and "state".
		StampByManufacturer m = Screens.next(main, StampByManufacturer.class);
		assertEquals("REG", m.getIntent().getStringExtra("group"));
		assertEquals("si", m.getIntent().getStringExtra("state"));
	}

	// job 10: worldwide search on and off; a buyer country "debugland" turns debug mode on
	@Test
	public void settingsChangeSearchAndDebug() {
		StampWorld main = Screens.main("si");
		shadowOf(main).clickMenuItem(R.id.settings);
		StampSetup setup = Screens.next(main, StampSetup.class);
		CheckedTextView world = setup.findViewById(R.id.ctwSearchWorldwide);
		assertFalse(world.isChecked());
		// Ticking worldwide and pressing OK empties the search ISO, but only once Screens.back
		// delivers the result to main.
		world.performClick();
		setup.findViewById(R.id.BtnOK).performClick();
		Screens.back(main, setup);
		assertEquals("", main.swCurrStampObj.getSearchISO());

		shadowOf(main).clickMenuItem(R.id.settings);
		setup = Screens.next(main, StampSetup.class);
		assertTrue(((CheckedTextView) setup.findViewById(R.id.ctwSearchWorldwide)).isChecked());
		// Unticking restores "si" as the search ISO; the buyer form is filled in between so that
		// its country turns debug mode on.
		setup.findViewById(R.id.ctwSearchWorldwide).performClick();
		setup.findViewById(R.id.BtnEditBuyer).performClick();
		StampBuyer buyer = Screens.next(setup, StampBuyer.class);
		// fields[i] goes into ids[i], so the country field gets "debugland" and the state field
		// gets "si".
		String[] fields = { "a@b.si", "1", "Ana", "Novak", "", "Cesta 1", "1000", "Ljubljana", "debugland", "si" };
		int[] ids = { R.id.eEmail, R.id.ePhoneNumber, R.id.eName, R.id.eSurname, R.id.eCompany, R.id.eAddress,
				R.id.ePostalCode, R.id.eCity, R.id.eCountry, R.id.eState };
		for (int i = 0; i < ids.length; i++) ((EditText) buyer.findViewById(ids[i])).setText(fields[i]);
		buyer.findViewById(R.id.BtnOK).performClick();
		// Results go back in the reverse order of starting: buyer to setup first, then setup to
		// main.
		Screens.back(setup, buyer);
		setup.findViewById(R.id.BtnOK).performClick();
		Screens.back(main, setup);
		assertEquals("si", main.swCurrStampObj.getSearchISO());
		assertTrue(main.swCurrStampObj.getDbg());
		assertTrue(main.findViewById(R.id.BtnTemplate).isEnabled());

		// dbg=t lists the catalogue's test entries: Ideal only shows in debug mode
		main.findViewById(R.id.BtnByManufacturer).performClick();
		StampByManufacturer m = Screens.next(main, StampByManufacturer.class);
		assertNotNull(Screens.withText(m.findViewById(R.id.LinearLayout02), "Ideal"));
	}

	// job 11: About and Help from the options menu, and the question before closing
	@Test
	public void menuAboutHelpAndExit() {
		StampWorld main = Screens.main("");
		shadowOf(main).clickMenuItem(R.id.about);
		// The About dialog is the latest alert dialog Robolectric recorded, and its message must
		// contain the version text.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Stamp World 1.0"));

		shadowOf(main).clickMenuItem(R.id.help);
		// Help is built from the plain started intent instead of through Screens.next, because
		// next reads only starts made for a result.
		HelpMain help = Robolectric.buildActivity(HelpMain.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Gallery gallery = help.findViewById(R.id.gallery1);
		assertEquals(12, gallery.getCount());
		// Selecting gallery position 7 and then idling the looper lets the selection callback swap
		// the switcher's image, which must come from help_text001a.
		gallery.setSelection(7);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView page = (ImageView) ((ImageSwitcher) help.findViewById(R.id.switcher1)).getCurrentView();
		assertEquals(R.drawable.help_text001a, shadowOf(page.getDrawable()).getCreatedFromResId());

		// finish() first raises a question dialog: the negative button leaves the activity
		// running, and the positive one ends it once the looper has run.
		main.finish();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing());
		main.finish();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	// job 13: the current stamp is kept across onSaveInstanceState/onRestoreInstanceState
	@Test
	public void currentStampSurvivesRecreate() {
		// This is set before building, so the country ISO checked after recreation comes from the
		// network.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("si");
		ActivityController<StampWorld> c = Robolectric.buildActivity(StampWorld.class).setup();
		SWStamp s = c.get().swCurrStampObj;
		s.setGroup("POC");
		s.setManufacturer("Colop");
		s.setShape("R");
		s.setBody("Colop Pocket Stamp 20");
		s.setBodyColor("rd");
		s.setInkColor("bl");
		s.setService("stampsi");
		s.setPrice(1590);
		s.setDeliveryLocal(250);
		s.setGlobalSearch(true);
		// recreate() passes the saved instance state to the new activity, so each value set above
		// must come back; only some of them are asserted.
		SWStamp r = c.recreate().get().swCurrStampObj;
		assertEquals("POC", r.getGroup());
		assertEquals("Colop Pocket Stamp 20", r.getBody());
		assertEquals("rd", r.getBodyColor());
		assertEquals("stampsi", r.getService());
		assertEquals(1590, r.getPrice());
		assertEquals(250, r.getDeliveryLocal());
		assertTrue(r.getGlobalSearch());
		assertEquals("si", r.getCountryISO());
	}
}
