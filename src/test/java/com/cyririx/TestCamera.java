package com.cyririx;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera device as the tests need it: one that can fail to open, and one whose picture comes
 * later, when the test gives its bytes, as a device's does.
 */
@Implements(Camera.class)
public class TestCamera extends ShadowCamera {

	static boolean broken;
	static Camera.PictureCallback jpeg;

	@Implementation
	protected static Camera open(int cameraId) {
		// Thrown before the shadow's own open is reached, so while broken is set no camera is
		// created.
		if (broken)
			throw new RuntimeException("Fail to connect to camera service");
		return ShadowCamera.open(cameraId);
	}

	@Override
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		// Only the jpeg callback is kept, and none is called here; the test calls it later with
		// the picture's bytes.
		TestCamera.jpeg = jpeg;
	}
}
