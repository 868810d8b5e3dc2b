/*
 * Robolectric tests of the app's start screen. start follows the launcher's intent for the package
 * rather than naming HomeActivity, so the first test checks that the manifest's launch activity is
 * HomeActivity. The screen helper, which renders an activity's window to a bitmap, is shared with
 * the camera and photo tests.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

	/** The app's start: the launcher's intent for the package, then that activity's lifecycle. */
	@SuppressWarnings("unchecked")
	static Activity start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cyririx");
		// The launch intent's component names the activity class, which is loaded by name and
		// built with that same intent.
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(activityClass, launch).setup().get();
	}

	/** What the activity's window shows, once the main looper has laid it out. */
	static Bitmap screen(Activity activity) {
		// Idling the main looper first lets pending layout and drawing run, so the decor view has
		// its real size. Bitmap.createBitmap throws when the width or height is 0.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		return shot;
	}

	@Test
	public void launchOpensHomeWithItsButtons() throws Exception {
		Activity home = start();
		assertTrue(home instanceof HomeActivity);
		assertEquals(View.VISIBLE, home.findViewById(R.id.button_gallery).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.button_camera).getVisibility());

		// Writes the home screen's picture to target/screen.png under the working directory. No
		// assertion reads the file.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen(home).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void buttonsOpenGalleryAndCameraAndBackFinishes() throws Exception {
		Activity home = start();
		// Each button starts its screen through an intent, which the shadow records without
		// launching it.
		home.findViewById(R.id.button_gallery).performClick();
		assertEquals(GalleryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.button_camera).performClick();
		assertEquals(CameraActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Back on the home screen finishes it.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
