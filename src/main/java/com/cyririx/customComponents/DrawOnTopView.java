package com.cyririx.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.cyririx.CameraActivity;

/**
 * Draws the current skin centred over the camera preview, at the overlay scale CameraActivity
 * computed. PhotoHandler.mergePhoto scales and centres the skin on the photo by the same factors,
 * so the saved photo carries the skin where the preview showed it.
 */
public class DrawOnTopView extends View {

	private final Bitmap bitmap;

	public DrawOnTopView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
		// Both axes get one factor so the skin keeps its shape. They are set here so they are
		// ready before the first draw.
		CameraActivity.scaleFactorX = CameraActivity.Scale;
		CameraActivity.scaleFactorY = CameraActivity.Scale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		matrix.setScale(CameraActivity.scaleFactorX, CameraActivity.scaleFactorY);
		// Centred on the preview's size rather than this view's, because that is the size the
		// merge scales the photo to.
		matrix.postTranslate((CameraActivity.cameraPreview.getWidth() - bitmap.getWidth() * CameraActivity.scaleFactorX) / 2,
				(CameraActivity.cameraPreview.getHeight() - bitmap.getHeight() * CameraActivity.scaleFactorY) / 2);
		canvas.drawBitmap(bitmap, matrix, null);
	}
}
