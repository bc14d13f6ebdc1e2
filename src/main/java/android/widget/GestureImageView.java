/*
 * Shows a drawable through one shared Matrix that three paths change: fit() replaces it whenever
 * the drawable or the view size changes, the scale listener post-scales it, and single-finger
 * moves post-translate it. Because fit() sets the matrix anew, any zoom or pan is lost on a new
 * picture or a resize. Every touch event goes to the scale detector first, and then mLastX and
 * mLastY are updated. That makes each move's delta relative to the previous event's point.
 */
package android.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The photo view of GestureImageActivity. It shows its picture fitted inside the view, moves it
 * under a one-finger drag and zooms it about the fingers under a pinch.
 */
public class GestureImageView extends ImageView {
	/**
	 * Pan and zoom accumulate here by post-concatenation until fit() overwrites the whole matrix.
	 */
	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private float mLastX;
	private float mLastY;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only decides how the drawable is drawn under the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The factor is relative to the previous scale event, and the focus stays
						// fixed, so the point between the fingers stays put: with factor 1.1 at
						// focus (200,100), that point maps to itself.
						mMatrix.postScale(detector.getScaleFactor(),
								detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						setImageMatrix(mMatrix);
						return true;
					}
				});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Scales and centres the picture so that it fits inside the view. */
	private void fit() {
		Drawable d = getDrawable();
		// Before layout the width is 0 and the target rect would be empty; onSizeChanged calls
		// fit() again once the view has a size.
		if (d == null || getWidth() == 0)
			return;
		// CENTER keeps the aspect ratio: a 500x375 drawable in a 480x800 view scales by
		// min(480/500, 800/375) = 0.96 to 480x360, offset (800-360)/2 = 220 down.
		mMatrix.setRectToRect(
				new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees single-finger events too, so it can track a gesture from its first
		// DOWN.
		mScaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// With two fingers only the detector acts, so a pinch does not also pan.
		if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
			mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			setImageMatrix(mMatrix);
		}
		// When the first finger of a pinch lifts, the drag goes on from the one that stays.
		int index = action == MotionEvent.ACTION_POINTER_UP
				&& event.getActionIndex() == 0 ? 1 : 0;
		// Updated on every event, DOWN included, so a drag's first MOVE is measured from its own
		// touch-down and not from where an earlier gesture ended.
		mLastX = event.getX(index);
		mLastY = event.getY(index);
		// Claiming every event keeps the MOVE and UP events that follow a DOWN coming to this
		// view.
		return true;
	}
}
