/*
 * Robolectric tests that drive CameraActivity on native graphics, with TestCamera shadowing the
 * camera. They cover opening the preview with the skin drawn over it, stepping through the skins,
 * reporting a camera that fails to open, and swapping between back and front camera. They also
 * capture a picture that is saved merged with the skin and opened on the photo screen. The static
 * helpers here are shared with PhotoShowActivityTest.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestCamera.class)
public class CameraActivityTest {

	@Before
	public void oneBackCamera() {
		// Resets the static state of TestCamera and CameraActivity, so each test starts from skin
		// 1, the back camera and no gallery skin, whatever an earlier test left there.
		TestCamera.broken = false;
		TestCamera.jpeg = null;
		CameraActivity.currentIdSkin = 1;
		CameraActivity.currentCameraId = 0;
		CameraActivity.skinSelectedFromGallery = false;
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	static void addCamera(int id, int facing) {
		// ShadowCamera reports a camera for each id registered here. A test that wants a front
		// camera adds id 1 on top of this one.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	static int skinColour(int skin) {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		// Looks up the drawable named "skin" plus the number, so skin 15 is drawable skin15, and
		// takes its centre pixel as that skin's colour.
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier("skin" + skin, "drawable", "com.cyririx"));
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	static void assertColour(int expected, int actual) {
		// Each of red, green and blue must be within 24 of the expected value, which leaves room
		// for JPEG loss and scaling. Alpha is not compared.
		assertTrue(String.format("#%08x ~ #%08x", expected, actual),
				Math.abs(Color.red(expected) - Color.red(actual)) < 24
						&& Math.abs(Color.green(expected) - Color.green(actual)) < 24
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
	}

	static int screenCentre(CameraActivity camera) {
		// Samples the window's screenshot at the preview's centre, where DrawOnTopView centres the
		// skin.
		return HomeActivityTest.screen(camera).getPixel(CameraActivity.cameraPreview.getWidth() / 2, CameraActivity.cameraPreview.getHeight() / 2);
	}

	@Test
	public void opensPreviewWithSkinAndStepsSkinsRound() {
		// The 640 x 480 preview is turned upright in CameraPreview.onMeasure with ratio 640 / 480
		// = 1.333. On the 320 px wide screen, 320 × 1.333 = 426.7 rounds to 427, which is no more
		// than the height, so the height shrinks to fit.
		CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
		// the 640 x 480 preview, upright, fitted to the screen's width
		assertEquals(320, CameraActivity.cameraPreview.getWidth());
		assertEquals(427, CameraActivity.cameraPreview.getHeight());
		assertTrue(shadowOf(CameraActivity.cameraPreview.camera).isPreviewing());
		assertColour(skinColour(1), screenCentre(camera));
		assertEquals(View.VISIBLE, camera.findViewById(R.id.captureButton).getVisibility());
		// With only one camera registered there is nothing to swap to, so the swap button stays
		// hidden.
		assertEquals(View.INVISIBLE, camera.findViewById(R.id.swapCameraImageView).getVisibility());

		// Prev from the first skin wraps round to the last, 15, and Next from 15 wraps back to 1.
		camera.findViewById(R.id.PrevImageView).performClick();
		assertEquals(15, CameraActivity.currentIdSkin);
		assertColour(skinColour(15), screenCentre(camera));
		camera.findViewById(R.id.NextImageView).performClick();
		assertEquals(1, CameraActivity.currentIdSkin);
		camera.findViewById(R.id.NextImageView).performClick();
		assertEquals(2, CameraActivity.currentIdSkin);
	}

	@Test
	public void cameraThatCannotOpenIsReported() {
		// With broken set, opening the camera fails, and the activity must say so with a toast
		// instead of showing a preview.
		TestCamera.broken = true;
		Robolectric.setupActivity(CameraActivity.class);
		assertEquals("Failed to open the camera.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swapChangesBetweenBackAndFrontCamera() {
		// A second camera, facing front, makes the swap button visible.
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
		View swap = camera.findViewById(R.id.swapCameraImageView);
		assertEquals(View.VISIBLE, swap.getVisibility());

		swap.performClick();
		assertEquals(1, CameraActivity.currentCameraId);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(CameraActivity.cameraPreview.camera).isPreviewing());
		// After a swap, the newly opened camera must draw into this same surface holder, as
		// CameraPreview.setCameraParams arranges through setPreviewDisplay.
		assertEquals(CameraActivity.cameraPreview.getHolder(), shadowOf(CameraActivity.cameraPreview.camera).getPreviewDisplay());
		swap.performClick();
		assertEquals(0, CameraActivity.currentCameraId);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	/** A landscape picture in four colours: red, green on top; blue, yellow below. */
	static byte[] quarters() {
		// Each quarter gets a fresh Canvas, because clipRect on one canvas intersects with the
		// clip already set, so reusing it would leave an empty clip after the first quarter.
		Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.clipRect(0, 0, 400, 300);
		canvas.drawColor(Color.RED);
		canvas = new Canvas(picture);
		canvas.clipRect(400, 0, 800, 300);
		canvas.drawColor(Color.GREEN);
		canvas = new Canvas(picture);
		canvas.clipRect(0, 300, 400, 600);
		canvas.drawColor(Color.BLUE);
		canvas = new Canvas(picture);
		canvas.clipRect(400, 300, 800, 600);
		canvas.drawColor(Color.YELLOW);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Saved as JPEG at quality 95, so colours come back only close to exact, which
		// assertColour allows for.
		picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** Captures with the Capture button; the device gives the picture later on the main looper. */
	static Intent capture(CameraActivity camera) {
		// Background AsyncTask work is held in this executor until runAll. That lets the test see
		// the progress dialog while the photo is still being processed.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		camera.findViewById(R.id.captureButton).performClick();
		Camera device = CameraActivity.cameraPreview.camera;
		// TestCamera.jpeg holds the PhotoHandler that takePicture was given as its JPEG callback.
		// Posting to the main looper makes the picture arrive later, as a device would deliver it.
		new Handler(Looper.getMainLooper()).post(() -> TestCamera.jpeg.onPictureTaken(quarters(), device));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CameraActivity.pDialog.isShowing());
		// Runs the held background work, then idles the looper so its result is handled on the
		// main thread and the dialog is dismissed and cleared.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(CameraActivity.pDialog);
		return shadowOf(camera).getNextStartedActivity();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void captureSavesPhotoWithSkinAndOpensIt() {
		CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
		// at density 2 the 160 px skin shows 320 px wide over the preview
		int below = CameraActivity.cameraPreview.getHeight() / 2 + 120;
		assertColour(skinColour(1), HomeActivityTest.screen(camera).getPixel(CameraActivity.cameraPreview.getWidth() / 2, below));
		Intent show = capture(camera);

		assertEquals(PhotoShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("camera", show.getStringExtra("activity"));
		File photo = new File(show.getStringExtra("photoPath"));
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Skins");
		assertEquals(folder, photo.getParentFile());
		assertTrue(photo.getName().matches("Picture_\\d{14}\\.jpg"));

		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		// The merge scales the picture to the preview's size, so the saved file has the preview's
		// width and height.
		assertEquals(CameraActivity.cameraPreview.getWidth(), saved.getWidth());
		assertEquals(CameraActivity.cameraPreview.getHeight(), saved.getHeight());
		assertColour(skinColour(1), saved.getPixel(saved.getWidth() / 2, below));
		// the back camera's landscape picture is turned a quarter clockwise
		assertColour(Color.BLUE, saved.getPixel(10, 10));
		assertColour(Color.RED, saved.getPixel(saved.getWidth() - 10, 10));
		assertColour(Color.GREEN, saved.getPixel(saved.getWidth() - 10, saved.getHeight() - 10));
	}

	@Test
	public void frontCameraPictureIsTurnedBackAndMirrored() {
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
		camera.findViewById(R.id.swapCameraImageView).performClick();
		Bitmap saved = BitmapFactory.decodeFile(capture(camera).getStringExtra("photoPath"));

		// A quarter turn anticlockwise gives green, yellow on top and red, blue below. Mirroring
		// left to right then gives yellow, green on top and blue, red below, which is what these
		// four corners expect.
		assertColour(Color.YELLOW, saved.getPixel(10, 10));
		assertColour(Color.GREEN, saved.getPixel(saved.getWidth() - 10, 10));
		assertColour(Color.BLUE, saved.getPixel(10, saved.getHeight() - 10));
		assertColour(Color.RED, saved.getPixel(saved.getWidth() - 10, saved.getHeight() - 10));
	}
}
