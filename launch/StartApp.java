/*
 * Builds the main activity through a full Robolectric lifecycle with native graphics, waits for
 * the app's background threads so the screen holds the server's answer, then walks the window's
 * views to print their text and renders the decor view into an ARGB bitmap compressed to PNG. Each
 * step reads what the one before it settled, so the join must come before both the print and the
 * drawing.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import si.valnerex.stampworldapp.StampWorld;

/**
 * Starts StampWorld as the launcher would, with Robolectric as its Android host and the stamp
 * service's server replaced by stubs/StampServer.java (data stubs/catalogue.txt) on 127.0.0.1,
 * prints what the main screen shows and writes it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StampWorld main = Robolectric.buildActivity(StampWorld.class).setup().get();
		for (Thread t : Thread.getAllStackTraces().keySet()) // the server lookup runs off the main thread
			if (t.getName().startsWith("Thread-")) t.join(10000);
		System.out.println("Stamp World, server " + main.swCurrStampObj.getServerURL());
		print(main.getWindow().getDecorView());
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/main-screen.png");
	}

	private static void print(View v) {
		if (v instanceof TextView && v.isShown())
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText()
					+ (v.isEnabled() ? "" : " (disabled)"));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
