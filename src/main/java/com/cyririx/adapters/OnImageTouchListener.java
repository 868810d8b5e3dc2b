package com.cyririx.adapters;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyririx.PhotoShowActivity;

/**
 * Moves the photo with one finger and zooms it with two, by changing the shared
 * PhotoShowActivity.matrix and setting it on the ImageView.
 */
public class OnImageTouchListener implements View.OnTouchListener {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private int mode = NONE;
	// the matrix as it was when the gesture started; each move is applied to it afresh
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private float oldDist;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The matrix is shared with PhotoShowActivity, and every event sets it on the view at the
		// end. DOWN and UP leave it unchanged.
		Matrix matrix = PhotoShowActivity.matrix;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// fingers closer than 10 px give no usable distance to zoom from
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture. Moves after that do nothing until the next
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				// The scale is the current spacing over the spacing at POINTER_DOWN. For example,
				// 100 px apart spreading to 200 px gives 2.
				float scale = spacing(event) / oldDist;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
			}
			break;
		}
		((ImageView) v).setImageMatrix(matrix);
		// Returning true claims the gesture, so the MOVE and UP events keep coming.
		return true;
	}

	/**
	 * Reads pointers 0 and 1, so it is called only while two or more pointers are down.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
