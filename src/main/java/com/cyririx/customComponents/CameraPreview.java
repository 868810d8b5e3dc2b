package com.cyririx.customComponents;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyririx.CameraActivity;
import com.cyririx.PhotoHandler;

import java.io.IOException;
import java.util.List;

/**
 * Surface that shows the live preview of the camera that CameraActivity opens. It measures to the
 * preview's aspect ratio fitted to the space it gets, so the photo merge can scale to its size.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * This must be set before startPreview or takePicture. surfaceCreated does nothing while it is
	 * null.
	 */
	public Camera camera;
	private final Context context;
	private final CameraActivity activity;
	private final SurfaceHolder holder;
	private Camera.Size previewSize;

	public CameraPreview(Context context, CameraActivity activity) {
		super(context);
		this.context = context;
		this.activity = activity;
		holder = getHolder();
		holder.addCallback(this);
	}

	public void startPreview() {
		// Id 0 takes the back camera path and any other id takes the front one.
		if (CameraActivity.currentCameraId == 0)
			setBackCameraParams();
		else
			setFrontCameraParams();
		camera.startPreview();
	}

	public void setBackCameraParams() {
		setCameraParams();
	}

	public void setFrontCameraParams() {
		// The front sensor is mounted the other way round, but the display orientation already
		// takes its mirroring into account, so a portrait screen asks for 90 degrees too.
		setCameraParams();
	}

	/**
	 * Hands this surface to the camera, turns the preview upright for the portrait screen and
	 * picks the largest supported preview size, and the largest picture size of the same shape,
	 * since the merge scales the photo to the preview's size.
	 */
	private void setCameraParams() {
		// The surface is attached and the parameters set before startPreview calls
		// camera.startPreview, so the preview size is not changed while previewing.
		setPreviewDisplay();
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		previewSize = largest(parameters.getSupportedPreviewSizes(), 0);
		// The picture keeps the preview's shape. For example, a 640x480 preview gives a ratio of
		// 1.333, so a 4:3 picture size is preferred.
		Camera.Size pictureSize = largest(parameters.getSupportedPictureSizes(), (float) previewSize.width / previewSize.height);
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
		camera.setParameters(parameters);
		// Measures again so that onMeasure sees the new previewSize.
		requestLayout();
	}

	/**
	 * Returns the largest of the sizes whose width to height ratio is the given one, or of all
	 * sizes when the ratio is 0 or none has it.
	 */
	private static Camera.Size largest(List<Camera.Size> sizes, float ratio) {
		Camera.Size best = null;
		for (Camera.Size size : sizes) {
			// The 0.01 tolerance lets sizes such as 1920x1080 (1.7778) and 1280x720 count as one
			// shape. A ratio of 0 accepts every size.
			boolean sameShape = ratio == 0 || Math.abs((float) size.width / size.height - ratio) < 0.01f;
			// Compares areas, and on a tie the first size listed wins.
			if (sameShape && (best == null || size.width * size.height > best.width * best.height))
				best = size;
		}
		return best != null ? best : largest(sizes, 0);
	}

	public void takePicture() {
		// The third argument is the JPEG callback, so PhotoHandler receives the compressed
		// picture.
		camera.takePicture(null, null, new PhotoHandler(context, activity));
	}

	private void setPreviewDisplay() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// A failure is only logged, and the setup carries on without a surface.
			Log.e("CameraPreview", "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (previewSize != null) {
			// The preview is turned to portrait, so its long side runs down the screen. For
			// example, 640x480 on a 1080x1920 screen gives 1080x1440.
			float ratio = (float) previewSize.width / previewSize.height;
			// When the width-based height fits, the full width is kept. Otherwise the full height
			// is kept and the width narrowed.
			if (width * ratio <= height)
				height = Math.round(width * ratio);
			else
				width = Math.round(height / ratio);
		}
		// Before any preview size is chosen, the view takes all the space it is offered.
		setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface can appear after the camera was configured. It is attached here and the
		// preview started again.
		if (camera != null) {
			setPreviewDisplay();
			camera.startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
