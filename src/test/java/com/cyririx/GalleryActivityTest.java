/*
 * Robolectric tests of GalleryActivity's pick flow, with TestMediaStore standing in for the media
 * provider. The activity must start an ACTION_PICK for images, and the result it gets back decides
 * whether the photo screen opens with the picked URI or the pick is refused. The helpers photo and
 * picked are reused by PhotoShowActivityTest.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

	/** A landscape JPEG file, blue on its left half and green on its right. */
	static File photo(int width, int height) throws IOException {
		// Blue on the left half and green on the right, so a check of either side shows whether
		// the photo was turned or mirrored.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Canvas canvas = new Canvas(bitmap);
		canvas.clipRect(width / 2, 0, width, height);
		canvas.drawColor(Color.GREEN);
		File file = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/** Opens the gallery pick and answers the picker with the media store item of the file. */
	static GalleryActivity pick(File file, int resultCode) {
		// Registers TestMediaStore under the authority "media", so content URIs of that authority
		// resolve to it. It serves the file set just below.
		Robolectric.setupContentProvider(TestMediaStore.class, "media");
		TestMediaStore.file = file;
		GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
		Intent picker = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals("image/*", picker.getType());
		// Answers the picker as if the user chose TestMediaStore.PICKED, with the given result
		// code.
		shadowOf(gallery).receiveResult(picker, resultCode, new Intent().setData(TestMediaStore.PICKED));
		return gallery;
	}

	/** What the gallery pick of this file starts. */
	static Intent picked(File file) {
		return shadowOf(pick(file, Activity.RESULT_OK)).getNextStartedActivity();
	}

	@Test
	public void pickedImageOpensPhotoScreen() throws IOException {
		// A 400 x 300 image, so the pick leads to the photo screen.
		GalleryActivity gallery = pick(photo(400, 300), Activity.RESULT_OK);
		Intent show = shadowOf(gallery).getNextStartedActivity();
		assertEquals(PhotoShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("gallery", show.getStringExtra("activity"));
		// The photo screen gets the picked URI as a string, together with "gallery" as the screen
		// it came from.
		assertEquals(TestMediaStore.PICKED.toString(), show.getStringExtra("photoUri"));
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void pickThatIsNoImageIsRefusedAndCancelFinishes() throws IOException {
		File text = File.createTempFile("notes", ".txt");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("not an image".getBytes());
		}
		// A text file cannot be decoded as an image, so the pick is refused with a toast and the
		// gallery finishes without starting anything.
		GalleryActivity gallery = pick(text, Activity.RESULT_OK);
		assertEquals("The chosen file is not an image.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(gallery).getNextStartedActivity());
		assertTrue(gallery.isFinishing());

		// A cancelled pick also finishes the gallery without starting anything, whatever file the
		// store would serve.
		gallery = pick(text, Activity.RESULT_CANCELED);
		assertEquals(null, shadowOf(gallery).getNextStartedActivity());
		assertTrue(gallery.isFinishing());
	}
}
