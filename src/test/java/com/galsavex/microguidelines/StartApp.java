/*
 * Draws the whole window, decor view included, into an ARGB bitmap of the view's laid-out size and
 * saves it losslessly as PNG. NATIVE graphics mode makes Robolectric render real pixels. Otherwise
 * the drawing would produce no real image. The absolute path is printed, so the file can be found
 * whatever the working directory.
 */
package com.galsavex.microguidelines;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does, with Robolectric as the host, and writes a screenshot of
 * the first screen to target/. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		// setup() has already laid out the window, so the width and height are non-zero, which
		// createBitmap requires.
		Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bmp));
		// FileOutputStream creates no directories, so target/ must already exist, as it does in a
		// Maven build.
		File png = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
	}
}
