/*
 * Runs the app's start screen once against the servers that TestSupport.setUp starts, and asserts
 * nothing. It prints what is shown and renders the screen to a PNG.
 */
package net.jaldanix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import net.jaldanix.IPSTools.MainActivity;
import net.jaldanix.IPSTools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the host's part only. Starts the server stand-ins, gives the device its Wi-Fi address,
 * launches MainActivity, lets it settle, prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		TestSupport.setUp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		final ListView list = (ListView) main.findViewById(R.id.listAutoDiscovery);
		// The result is ignored, so after at most 15 seconds the run goes on and reports whatever
		// is on screen.
		TestSupport.waitFor(15000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("---- screen ----");
		for (String s : TestSupport.texts(main))
			System.out.println(s);
		System.out.println("----------------");
		View root = main.getWindow().getDecorView();
		// Measured and laid out at exactly 480×800, so the drawing has a fixed size whatever
		// Robolectric's display is.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// Same size as the layout; under GraphicsMode NATIVE, draw fills this bitmap with real
		// pixels.
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/screen.png");
	}
}
