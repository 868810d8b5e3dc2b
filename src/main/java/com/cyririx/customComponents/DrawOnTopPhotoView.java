package com.cyririx.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * Draws the current skin centred over the gallery photo, scaled by the display density. It fills
 * the photo's container, so the container's drawing cache holds photo and skin as shown.
 */
public class DrawOnTopPhotoView extends View {

	private final Bitmap bitmap;

	public DrawOnTopPhotoView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// At density 2, a 160 px skin is drawn 320 px wide. On a 320 px wide view its offset is
		// (320 - 320) / 2 = 0.
		float scale = getResources().getDisplayMetrics().density;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		canvas.drawBitmap(bitmap, matrix, null);
	}
}
