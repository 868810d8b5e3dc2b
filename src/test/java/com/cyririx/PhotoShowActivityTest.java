/*
 * Robolectric tests of PhotoShowActivity, reached from a gallery pick, which passes a photoUri, or
 * from a camera capture, which passes a photoPath. They check the fitting and centring held in the
 * shared matrix, the skin overlay and its stepping, drag and pinch through OnImageTouchListener,
 * and saving the merged photo once into Pictures/Photo Skins. They also cover discarding an
 * unsaved camera photo on Back, sharing through a chooser or to one named app, turning the photo
 * by its media store orientation, and the refusals and failures. Screen coordinates assume the 320
 * x 470 default screen.
 */
package com.cyririx;

import static com.cyririx.CameraActivityTest.assertColour;
import static com.cyririx.CameraActivityTest.skinColour;
import static com.cyririx.GalleryActivityTest.photo;
import static com.cyririx.GalleryActivityTest.picked;
import static com.cyririx.HomeActivityTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShowActivityTest {

	static File folder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Skins");
	}

	@Before
	public void firstSkin() {
		// Resets the skin, the saved flag and the orientation TestMediaStore reports, so tests do
		// not see what an earlier test left.
		PhotoShowActivity.currentIdSkin = 1;
		PhotoShowActivity.photoSaved = false;
		TestMediaStore.orientation = 0;
	}

	static PhotoShowActivity show(Intent intent) {
		// Also gives the window focus, so anything the activity does when its window gains focus
		// has run before the test looks.
		return Robolectric.buildActivity(PhotoShowActivity.class, intent).setup().windowFocusChanged(true).get();
	}

	/** Shows the photo file as the camera's capture does, then leaves with Back, as far as onDestroy. */
	static PhotoShowActivity showCameraPhotoAndBack(File file, boolean save) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShowActivity.class)
				.putExtra("activity", "camera").putExtra("photoPath", file.getPath());
		ActivityController<PhotoShowActivity> controller = Robolectric.buildActivity(PhotoShowActivity.class, intent)
				.setup().windowFocusChanged(true);
		PhotoShowActivity photo = controller.get();
		// A 300 x 400 camera file is shown at its own 300 px width, while a 400 x 300 gallery
		// photo is scaled to 320.
		assertEquals(300, photo.photographyImageView.getDrawable().getIntrinsicWidth());
		if (save)
			photo.findViewById(R.id.saveGalleryImageView).performClick();
		photo.onBackPressed();
		// Pause, stop and destroy run the rest of the lifecycle after Back, so work the activity
		// does there has happened before the caller checks the file.
		controller.pause().stop().destroy();
		return photo;
	}

	static float[] matrix() {
		float[] values = new float[9];
		// Index 0 is the x scale, index 2 the x translation and index 5 the y translation, as laid
		// out by android.graphics.Matrix.
		PhotoShowActivity.matrix.getValues(values);
		return values;
	}

	/** Touches the view with one pointer per x, y pair. */
	static void touch(View view, int action, float... xy) {
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < pointers.length; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			// Pointer ids run 0, 1 and so on, in the order the coordinates are given.
			pointers[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Both down time and event time are 0, precision is 1 and the remaining fields are 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pointers.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static Bitmap savedCopy(Intent share) {
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream is a file URI, so its path is the file that holds the shared copy.
		return BitmapFactory.decodeFile(stream.getPath());
	}

	@Test
	public void galleryPhotoIsCentredUnderSkinThatSteps() throws IOException {
		// 400 x 300 fits the 320 px width at 0.8, giving 320 x 240. Centred on the 470 px height,
		// its top is at (470 − 240) / 2 = 115.
		PhotoShowActivity photo = show(picked(photo(400, 300)));
		// 400 x 300 fits the 320 x 470 screen as 320 x 240, centred
		assertEquals(0.8f, photo.photographyImageView.getDrawable().getIntrinsicWidth() / 400f, 0.01f);
		assertEquals(115f, matrix()[5], 0.5f);
		assertEquals(View.VISIBLE, photo.skinSelectorRelativeLayout.getVisibility());
		Bitmap shot = screen(photo);
		assertColour(skinColour(1), shot.getPixel(160, 235));
		// y 125 lies 10 px inside the photo's top edge at 115, and y 105 lies 10 px above it, on
		// the black background.
		assertColour(Color.BLUE, shot.getPixel(10, 125));
		assertColour(Color.BLACK, shot.getPixel(10, 105));

		photo.findViewById(R.id.PrevImageView).performClick();
		assertEquals(15, PhotoShowActivity.currentIdSkin);
		assertColour(skinColour(15), screen(photo).getPixel(160, 235));
		photo.findViewById(R.id.NextImageView).performClick();
		assertEquals(1, PhotoShowActivity.currentIdSkin);
		photo.findViewById(R.id.NextImageView).performClick();
		assertEquals(2, PhotoShowActivity.currentIdSkin);
	}

	@Test
	public void dragMovesAndPinchZoomsThePhoto() throws IOException {
		PhotoShowActivity photo = show(picked(photo(400, 300)));
		View image = photo.photographyImageView;
		// Dragging from (100, 200) to (130, 250) moves the photo by +30, +50, so translation x
		// goes from 0 to 30 and y from 115 to 165.
		touch(image, MotionEvent.ACTION_DOWN, 100, 200);
		touch(image, MotionEvent.ACTION_MOVE, 130, 250);
		touch(image, MotionEvent.ACTION_UP, 130, 250);
		assertEquals(30f, matrix()[2], 0.01f);
		assertEquals(165f, matrix()[5], 0.01f);

		touch(image, MotionEvent.ACTION_DOWN, 100, 200);
		// The second pointer goes down 100 px from the first, more than the 10 px zoom threshold,
		// so zoom starts about the midpoint (150, 200).
		touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
		// The fingers spread from 100 to 200 px apart, so the scale is 200 / 100 = 2. It applies
		// to the matrix saved on the second pointer's down, whose x scale is 1.
		touch(image, MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
		assertEquals(2f, matrix()[0], 0.01f);
		// onTouch sets the shared matrix on the image view after every event.
		assertEquals(photo.photographyImageView.getImageMatrix(), PhotoShowActivity.matrix);
	}

	@Test
	public void saveWritesPhotoWithSkinOnce() throws IOException {
		PhotoShowActivity photo = show(picked(photo(400, 300)));
		photo.findViewById(R.id.saveGalleryImageView).performClick();
		assertEquals("Image saved to the gallery.", ShadowToast.getTextOfLatestToast());
		// Only one file may be in the folder, so saving wrote exactly one picture.
		File[] saved = folder().listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("Picture_\\d{14}\\.jpg"));
		Bitmap merged = BitmapFactory.decodeFile(saved[0].getPath());
		assertColour(skinColour(1), merged.getPixel(160, 235));
		// The merged picture is laid out as the screen shows it: the skin at the screen's centre,
		// and at x 310 the green right half of the photo.
		assertColour(Color.GREEN, merged.getPixel(310, 125));

		photo.findViewById(R.id.saveGalleryImageView).performClick();
		// A second save of an unchanged photo is refused.
		assertEquals("This image is already saved.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraPhotoIsDiscardedOnBackUnlessSaved() throws IOException {
		// The provider is registered even for a camera photo, which comes by path.
		Robolectric.setupContentProvider(TestMediaStore.class, "media");
		File discarded = photo(300, 400);
		assertTrue(showCameraPhotoAndBack(discarded, false).isFinishing());
		// A camera photo left without saving is deleted by the time the screen is destroyed.
		assertFalse(discarded.exists());

		File kept = photo(300, 400);
		showCameraPhotoAndBack(kept, true);
		assertEquals("Image saved to the gallery.", ShadowToast.getTextOfLatestToast());
		// Saving a camera photo hands its own file path to the media scanner, and the file
		// survives Back.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(kept.getPath()));
		assertTrue(kept.exists());
	}

	@Test
	public void shareOffersMergedPhotoToChooser() throws IOException {
		PhotoShowActivity photo = show(picked(photo(400, 300)));
		photo.findViewById(R.id.shareImageView).performClick();
		Intent chooser = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Sharing writes the merged photo to .share.jpg in the save folder and offers it as a file
		// URI through a chooser.
		assertEquals(Uri.fromFile(new File(folder(), ".share.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertColour(skinColour(1), savedCopy(share).getPixel(160, 235));
	}

	static void installFacebook(PhotoShowActivity photo) {
		// Adds an activity in the Facebook package with an ACTION_SEND filter for image/jpeg. The
		// package becomes known to the package manager, and a share intent aimed at it resolves.
		// CATEGORY_DEFAULT is needed for implicit intents started as activities to match.
		ShadowPackageManager packages = shadowOf(photo.getPackageManager());
		ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
		packages.addActivityIfNotPresent(facebook);
		IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "image/jpeg");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(facebook, filter);
	}

	@Test
	public void shareToAppNeedsThatApp() throws IOException {
		PhotoShowActivity photo = show(picked(photo(400, 300)));
		photo.findViewById(R.id.facebookImageView).performClick();
		// Each app button checks its package first and only toasts when the app is missing.
		assertEquals("Facebook is not installed.", ShadowToast.getTextOfLatestToast());
		photo.findViewById(R.id.twitterImageView).performClick();
		assertEquals("Twitter is not installed.", ShadowToast.getTextOfLatestToast());
		photo.findViewById(R.id.instagramImageView).performClick();
		assertEquals("Instagram is not installed.", ShadowToast.getTextOfLatestToast());

		installFacebook(photo);
		photo.findViewById(R.id.facebookImageView).performClick();
		// With the app present, the share is started for a result, as a chooser whose inner intent
		// is pinned to the Facebook package.
		Intent chooser = shadowOf(photo).getNextStartedActivityForResult().intent;
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.facebook.katana", share.getPackage());
		assertColour(skinColour(1), savedCopy(share).getPixel(160, 235));
	}

	@Test
	public void photoIsTurnedByItsOrientationAndFittedToScreen() throws IOException {
		// With orientation 90, 400 x 300 turns clockwise to 300 x 400. Fitting 320 px wide scales
		// it by 1.067 to 320 x 427, with its top at (470 − 427) / 2 = 21.5.
		TestMediaStore.orientation = 90;
		PhotoShowActivity photo = show(picked(photo(400, 300)));
		// turned a quarter clockwise to 300 x 400, then fitted to the screen's width: 320 x 427
		assertEquals(427, photo.photographyImageView.getDrawable().getIntrinsicHeight());
		assertEquals(21f, matrix()[5], 0.5f);
		Bitmap shot = screen(photo);
		// The turn puts the blue left half on top and the green right half below, so y 31 is just
		// inside the top and y 420 near the bottom edge at 448.
		assertColour(Color.BLUE, shot.getPixel(10, 31));
		assertColour(Color.GREEN, shot.getPixel(10, 420));
	}

	@Test
	public void shareOrSkinChangeLeavesPhotoToSaveAnew() throws IOException {
		PhotoShowActivity photo = show(picked(photo(400, 300)));
		// Sharing first must not count as saving, so the save that follows still writes a file.
		photo.findViewById(R.id.shareImageView).performClick();
		photo.findViewById(R.id.saveGalleryImageView).performClick();
		assertEquals("Image saved to the gallery.", ShadowToast.getTextOfLatestToast());

		photo.findViewById(R.id.NextImageView).performClick();
		// Idling lets the skin change be handled before the next save.
		shadowOf(Looper.getMainLooper()).idle();
		photo.findViewById(R.id.saveGalleryImageView).performClick();
		assertEquals("Image saved to the gallery.", ShadowToast.getTextOfLatestToast());
		// The filter leaves out .share.jpg. After sorting by name, the last file is the one with
		// the highest digits, which is checked for skin 2.
		File[] saved = folder().listFiles((dir, name) -> name.startsWith("Picture_"));
		Arrays.sort(saved);
		assertColour(skinColour(2), BitmapFactory.decodeFile(saved[saved.length - 1].getPath()).getPixel(160, 235));

		photo.findViewById(R.id.shareImageView).performClick();
		Intent chooser = shadowOf(photo).getNextStartedActivity();
		assertColour(skinColour(2), savedCopy(chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPixel(160, 235));
	}

	@Test
	public void photoWithoutOrientationRowIsNotTurnedAndOneGoneIsRefused() throws IOException {
		// the picker may give a plain file, which has no media store row
		GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
		// A plain file URI has no media store row, yet the photo must still open.
		Uri file = Uri.fromFile(photo(400, 300));
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(file));
		PhotoShowActivity photo = show(shadowOf(gallery).getNextStartedActivity());
		assertColour(Color.BLUE, ((BitmapDrawable) photo.photographyImageView.getDrawable()).getBitmap().getPixel(0, 0));

		// Here the store answers the pick without an orientation value.
		TestMediaStore.orientation = null;
		photo = show(picked(photo(400, 300)));
		assertColour(Color.BLUE, ((BitmapDrawable) photo.photographyImageView.getDrawable()).getBitmap().getPixel(0, 0));

		Intent intent = picked(photo(400, 300));
		// Deleting the file after the pick but before the screen opens makes the photo
		// undecodable, so the screen refuses it with a toast and finishes.
		TestMediaStore.file.delete();
		photo = show(intent);
		assertEquals("The chosen file is not an image.", ShadowToast.getTextOfLatestToast());
		assertTrue(photo.isFinishing());
	}

	@Test
	public void saveAndShareFailWhenFolderCannotBeMade() throws IOException {
		PhotoShowActivity photo = show(picked(photo(400, 300)));
		installFacebook(photo);
		// a link to nowhere where the folder would be
		Files.createSymbolicLink(folder().toPath(), new File(folder().getParentFile(), "gone").toPath());
		// Two tries give the same failure, so a failed save is not remembered as saved.
		for (int i = 0; i < 2; i++) {
			photo.findViewById(R.id.saveGalleryImageView).performClick();
			assertEquals("Can't create the folder to save the image.", ShadowToast.getTextOfLatestToast());
		}
		photo.findViewById(R.id.shareImageView).performClick();
		photo.findViewById(R.id.facebookImageView).performClick();
		// Neither the share button nor the Facebook button starts anything when the copy cannot be
		// written.
		assertEquals(null, shadowOf(photo).getNextStartedActivity());
	}
}
