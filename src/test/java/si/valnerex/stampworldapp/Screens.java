/*
 * Drives app screens in Robolectric tests. next builds the activity that another one last started
 * for a result, from that same intent, and records which request started it. back later uses that
 * record to hand the child's result code and intent to the parent. idle runs after each start,
 * because screens read the server on background threads and their answers reach the main looper
 * only afterwards.
 */
package si.valnerex.stampworldapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Test helper: opens the screen an activity started, and hands its result back as Android does. */
final class Screens {
	/**
	 * Maps each screen built by next to the request that started it; back only works for screens
	 * in this map, and entries stay for the life of the class.
	 */
	private static final Map<Activity, IntentForResult> started = new HashMap<>();

	/** The screen that a started last, created with its intent, once it has read the server. */
	static <T extends Activity> T next(Activity a, Class<T> c) {
		idle();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// Fails at once if a started a different class than c, before anything is built.
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		T b = Robolectric.buildActivity(c, r.intent).setup().get();
		idle();
		started.put(b, r);
		return b;
	}

	/** StampWorld started as the launcher starts it, once it has looked up the server. */
	static StampWorld main() {
		StampWorld m = Robolectric.buildActivity(StampWorld.class).setup().get();
		idle();
		return m;
	}

	/** StampWorld started on a network of the country iso, once it has looked up the server. */
	static StampWorld main(String iso) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso(iso);
		return main();
	}

	/** Waits for the threads that the screens started to read the server, then runs what they handed to the main thread. */
	static void idle() {
		// Threads are chosen by the JVM's default name for unnamed threads, and each join waits at
		// most 10 seconds, so a slower thread is passed over rather than waited on.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Thread-")) try { t.join(10000); } catch (InterruptedException e) { throw new AssertionError(e); }
		// Idling only after the joins runs the callbacks that those threads posted to the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers b's result to a, which started it. */
	static void back(Activity a, Activity b) {
		// If b was not built by next, started has no entry for it and this line throws a
		// NullPointerException.
		shadowOf(a).receiveResult(started.get(b).intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
	}

	/** The view under root whose text is text. */
	static <T extends View> T withText(View root, String text) {
		// Searches depth first: a TextView matching exactly is returned before its children are
		// checked, and null comes back when nothing matches; the cast is unchecked, so a wrong T
		// fails only where the caller uses the result.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (T) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		return null;
	}
}
