/*
 * Starts the app through its launcher intent and the Read button, the same path a user takes. Both
 * activity classes are resolved by name from the intents, so the test follows whatever the
 * manifest and the button actually start. Each screen is drawn with native graphics and written as
 * a PNG.
 */
package com.torvimex.ocsenchay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// Starts the app as a phone would, with Robolectric standing in for the phone: the launcher activity,
// then Read, then the reader; a picture of each screen is saved to target/.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start
{
	@Test
	public void start() throws Exception
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Loading the class named in the intent avoids naming any activity class in the test
		// itself.
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		save(splash, "target/splash.png");
		splash.findViewById(R.id.btnRead).performClick();
		Intent read = shadowOf(splash).getNextStartedActivity();
		Activity reader = Robolectric.buildActivity(
				Class.forName(read.getComponent().getClassName()).asSubclass(Activity.class), read).setup().get();
		save(reader, "target/reader.png");
	}

	private static void save(Activity activity, String path) throws Exception
	{
		// Running pending main-thread work before drawing lets posted updates reach the screen
		// before the picture is taken.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target/
		// does not exist there.
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + path);
	}
}
