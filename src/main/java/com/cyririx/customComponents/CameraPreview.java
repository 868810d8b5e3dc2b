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
		setPreviewDisplay();
		if (CameraActivity.currentCameraId == 0)
			setBackCameraParams();
		else
			setFrontCameraParams();
		camera.startPreview();
		CameraActivity.inPreview = true;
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
	 * Turns the preview upright for the portrait screen and picks the largest supported preview
	 * and picture sizes.
	 */
	private void setCameraParams() {
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		previewSize = largest(parameters.getSupportedPreviewSizes());
		Camera.Size pictureSize = largest(parameters.getSupportedPictureSizes());
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
		camera.setParameters(parameters);
		requestLayout();
	}

	private static Camera.Size largest(List<Camera.Size> sizes) {
		Camera.Size best = sizes.get(0);
		for (Camera.Size size : sizes) {
			if (size.width * size.height > best.width * best.height)
				best = size;
		}
		return best;
	}

	public void takePicture() {
		camera.takePicture(null, null, new PhotoHandler(context, activity));
	}

	private void setPreviewDisplay() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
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
			if (width * ratio <= height)
				height = Math.round(width * ratio);
			else
				width = Math.round(height / ratio);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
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
