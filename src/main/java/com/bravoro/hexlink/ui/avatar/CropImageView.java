/*
 * Shows a bitmap behind a fixed crop frame centred in the view, and lets the user drag,
 * pinch-zoom, rotate and step-zoom it. Every transform builds up in one Matrix that both drawing
 * and cropping use. loadImage decodes a downsampled bitmap and flags a refit; onLayout then
 * centres the crop frame and rebuilds the matrix to fit the image around it. dispatchDraw paints
 * the image, a translucent mask and the frame outline under the button row, and getCroppedBitmap
 * replays the matrix into a bitmap the size of the frame. The crop rectangle and matrix are
 * created in onLayout, so drawing and cropping rely on a layout pass having run.
 */
package com.bravoro.hexlink.ui.avatar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.bravoro.hexlink.R;

public class CropImageView extends FrameLayout implements GestureDetector.OnGestureListener,
		View.OnClickListener, View.OnTouchListener {

	private DisplayMetrics metrics;
	private Matrix matrix;
	private Bitmap bitmap;

	private final PointF lastTouch = new PointF();
	private final Rect viewRect = new Rect(0, 0, 0, 0);
	private RectF cropRect;

	/**
	 * Zoom applied by zoomBy since the last fit, starting at 1; the fit scale set in onLayout is
	 * not part of it, and zoomBy keeps it between minScale and maxScale.
	 */
	private float scale = 1.0f;
	private float maxScale = 4.0f;
	private float minScale = 0.1f;

	private int imageWidth;
	private int imageHeight;
	/**
	 * Both ints are still 0 when this field is initialised, so it starts at 0; touch handling
	 * replaces it before any pinch reads it.
	 */
	private float lastSpacing = FloatMath.sqrt(imageWidth * imageWidth
			+ imageHeight * imageHeight);
	/**
	 * 0 means no gesture, 1 a one-finger drag, 2 a two-finger pinch.
	 */
	private int touchMode = 0;
	private int cropWidth;
	private int cropHeight;
	/**
	 * Set by loadImage so the next onLayout refits the new image even when the view's bounds did
	 * not change.
	 */
	private boolean pendingFit = false;

	@SuppressLint("NewApi")
	public CropImageView(Context context) {
		super(context);
		metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
		// The crop frame size comes from dimension resources, not from the image or the view size.
		cropWidth = context.getResources().getDimensionPixelSize(
				R.dimen.avatar_default_width);
		cropHeight = context.getResources().getDimensionPixelSize(
				R.dimen.avatar_default_height);
		initControls();
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);

		TypedArray a = this.getResources().obtainAttributes(attrs,
				R.styleable.CropImageView);
		cropWidth = (int) context.getResources().getDimensionPixelSize(
				R.dimen.avatar_default_width);
		cropHeight = (int) context.getResources().getDimensionPixelSize(
				R.dimen.avatar_default_height);
		a.recycle();

		// Keeps the view at least as large as the crop frame.
		setMinimumWidth(cropWidth);
		setMinimumHeight(cropHeight);

		initControls();
	}

	@SuppressLint("InflateParams")
	private void initControls() {
		// The view handles its own touches in onTouch and consumes them there.
		setOnTouchListener(this);
		setLongClickable(true);

		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		View buttons = inflater.inflate(R.layout.crop_image_view_buttons, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The button row spans the width and sits at the bottom, 5 px above the edge.
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.bottomMargin = 5;
		addView(buttons, params);

		ImageButton rotateButton = (ImageButton) buttons
				.findViewById(R.id.rotate_button);
		rotateButton.setOnClickListener(this);

		ImageButton zoomInButton = (ImageButton) buttons
				.findViewById(R.id.zoomin_button);
		zoomInButton.setOnClickListener(this);
		zoomInButton.setHapticFeedbackEnabled(false);

		ImageButton zoomOutButton = (ImageButton) buttons
				.findViewById(R.id.zoomout_button);
		zoomOutButton.setOnClickListener(this);
		zoomOutButton.setHapticFeedbackEnabled(false);
	}

	/**
	 * Returns a power-of-two decode divisor. Example: a 4000x3000 photo, reqWidth 1920 and
	 * reqHeight 1080 gives halves 2000 and 1500; at 1 both exceed the targets, so it doubles to 2;
	 * then 1500/2=750 is not above 1080 and the loop stops at 2, decoding 2000x1500.
	 */
	private static int calculateSampleSize(Options op, int reqWidth,
			int reqHeight) {
		final int height = op.outHeight;
		final int width = op.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Doubling stops as soon as either half-dimension divided by the current size no
			// longer exceeds its target, so the result never shrinks a side below the requested
			// size.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public final void loadImage(String path) {
		Options op = new Options();
		// The first decode only reads the image size into op and allocates no pixels.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);

		// Landscape images are measured against the screen with width and height swapped, so the
		// long image side is compared with the long screen side.
		if (op.outWidth > op.outHeight) {
			op.inSampleSize = calculateSampleSize(op, metrics.heightPixels,
					metrics.widthPixels);
		} else {
			op.inSampleSize = calculateSampleSize(op, metrics.widthPixels,
					metrics.heightPixels);
		}

		op.inJustDecodeBounds = false;
		Bitmap loadedBitmap = BitmapFactory.decodeFile(path, op);
		// If decoding fails, the previous bitmap, size and matrix stay as they were.
		if (loadedBitmap != null) {
			bitmap = loadedBitmap;
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
			pendingFit = true;
			// requestLayout makes onLayout run, where pendingFit triggers the refit for the new
			// size.
			requestLayout();
		}

	}

	/**
	 * 绘制时，绘制图片和蒙层以及选框
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (this.bitmap != null) {
			canvas.drawBitmap(this.bitmap, matrix, null);
		}
		// cropRect is created in onLayout, so this draw depends on a layout pass having come
		// first.
		float centerXToViewLeft = cropRect.centerX();
		float centerYToViewTop = cropRect.centerY();
		
		// 蒙层绘制

		Paint paint = new Paint();
		// Translucent black (ARGB alpha 0x44) darkens everything outside the frame.
		paint.setColor(0x44000000);
		paint.setStyle(Paint.Style.FILL);

		// Integer division happens before the float conversion, e.g. cropWidth 201 gives 100. The
		// mask and the outline both use this half-width on both axes, so they form a square.
		float halfCropWidth = cropWidth / 2;

		// Drawing rect.
		RectF leftRect = new RectF(0, centerYToViewTop - halfCropWidth,
				centerXToViewLeft - halfCropWidth, centerYToViewTop
						+ halfCropWidth);
		// The left and right strips cover only the frame's height, while the top and bottom strips
		// span the full screen width from metrics, so the four strips surround the frame without
		// overlapping.
		canvas.drawRect(leftRect, paint);
		RectF topRect = new RectF(0, 0, metrics.widthPixels, centerYToViewTop
				- halfCropWidth);
		canvas.drawRect(topRect, paint);
		RectF rightRect = new RectF(centerXToViewLeft + halfCropWidth,
				centerYToViewTop - halfCropWidth, metrics.widthPixels,
				centerYToViewTop + halfCropWidth);
		canvas.drawRect(rightRect, paint);
		RectF bottomRect = new RectF(0, centerYToViewTop + halfCropWidth,
				metrics.widthPixels, metrics.heightPixels);
		canvas.drawRect(bottomRect, paint);

		// 选框绘制
		RectF centerRect = new RectF(centerXToViewLeft - halfCropWidth,
				centerYToViewTop - halfCropWidth, centerXToViewLeft
						+ halfCropWidth, centerYToViewTop + halfCropWidth);
		paint = new Paint();
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4.0f);
		paint.setAntiAlias(true);
		canvas.drawRect(centerRect, paint);

		// Children are drawn last, so the button row stays above the image and the mask.
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Refits on a real size change or after a new image loads.
		if (changed || pendingFit) {
			pendingFit = false;
			viewRect.left = 0;
			viewRect.top = 0;
			viewRect.right = right - left;
			viewRect.bottom = bottom - top;

			// Reuses the existing rectangle; any reference held to cropRect keeps working.
			if (cropRect == null) {
				cropRect = new RectF(viewRect.centerX() - cropWidth * 0.5f,
						viewRect.centerY() - cropHeight * 0.5f, viewRect
								.centerX() + cropWidth * 0.5f, viewRect
								.centerY() + cropHeight * 0.5f);
			} else {
				cropRect.left = viewRect.centerX() - cropWidth * 0.5f;
				cropRect.top = viewRect.centerY() - cropHeight * 0.5f;
				cropRect.right = viewRect.centerX() + cropWidth * 0.5f;
				cropRect.bottom = viewRect.centerY() + cropHeight * 0.5f;
			}

			// A new matrix discards every drag, zoom and rotation made so far.
			matrix = new Matrix();
			if (imageWidth != 0 && imageHeight != 0) {
				float initialScale = 0;
				// Fits the long side to the screen, e.g. a 2000x1500 image on a 1080-pixel-wide
				// screen gives 0.54, i.e. 1080x810 pixels, then is translated so its centre lands
				// on the crop frame's centre.
				if (imageWidth > imageHeight) {
					initialScale = (float) metrics.widthPixels / imageWidth;
				} else {
					initialScale = (float) metrics.heightPixels / imageHeight;
				}
				matrix.postScale(initialScale, initialScale);

				float tWidth = initialScale * imageWidth;
				float tHeight = initialScale * imageHeight;

				float transX = cropRect.centerX() - tWidth * 0.5f;
				float transY = cropRect.centerY() - tHeight * 0.5f;

				matrix.postTranslate(transX, transY);
			}
		}
	}

	private void zoomBy(final float factor) {

		// The step is refused when it would leave 0.1 to 4.0; from 1.0, fourteen 1.1 steps reach
		// about 3.80 and the fifteenth (about 4.18) is rejected.
		if (this.scale * factor > this.maxScale
				|| this.scale * factor < this.minScale) {
			Log.w("Avatar", "can't resize , CurrentScale:" + this.scale);
			return;
		}

		RectF b = getImageBounds();
		scale *= factor;
		// Scales about the current image centre, read before the change, so the image grows or
		// shrinks in place.
		matrix.postScale(factor, factor, b.centerX(), b.centerY());

		postInvalidate();
	}

	private RectF getImageBounds() {
		RectF r = new RectF(0, 0, imageWidth, imageHeight);
		matrix.mapRect(r);
		return r;
	}

	/**
	 * Returns null when no image is loaded; otherwise an RGB_565 bitmap of exactly cropWidth x
	 * cropHeight.
	 */
	public final Bitmap getCroppedBitmap() {
		Bitmap retImage = null;
		if (bitmap != null) {
			retImage = Bitmap.createBitmap((int) cropWidth, (int) cropHeight,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(retImage);
			// Shifting by the frame's top-left maps that corner to (0,0), so drawing with the
			// view's matrix copies just what lies inside the frame.
			canvas.translate(-cropRect.left, -cropRect.top);
			canvas.drawBitmap(bitmap, matrix, null);
		}
		return retImage;
	}

	public final void recycleBitmap() {
		if (bitmap != null) {
			// Frees the pixel memory; the view must not draw or crop this bitmap afterwards.
			bitmap.recycle();
		}
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		matrix.postTranslate(distanceX, distanceY);
		postInvalidate();
		return true;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {

		// 双点缩放图像
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (event.getPointerCount() >= 2) {
				this.touchMode = 2;
			} else {
				this.touchMode = 1;
			}
			this.lastTouch.set(event.getX(), event.getY());
			// Pinch mode normally starts through ACTION_POINTER_DOWN, which replaces this value
			// with the real finger spacing.
			this.lastSpacing = FloatMath.sqrt(this.lastTouch.x * this.lastTouch.x
					+ this.lastTouch.y * this.lastTouch.y);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			this.touchMode = 2;
			this.lastSpacing = getFingerSpacing(event);
			break;
		case MotionEvent.ACTION_UP:
			this.touchMode = 0;
			break;
		// Lifting any finger ends both drag and pinch until the next down event.
		case MotionEvent.ACTION_POINTER_UP:
			this.touchMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (this.touchMode == 1) {
				float tx = event.getX() - this.lastTouch.x;
				float ty = event.getY() - this.lastTouch.y;

				// The image moves half the finger distance, e.g. a 40 px drag shifts it 20 px.
				matrix.postTranslate(tx * 0.5f, ty * 0.5f);
				postInvalidate();

				this.lastTouch.x = event.getX();
				this.lastTouch.y = event.getY();
			} else if (this.touchMode == 2) {
				float newSpaceing = getFingerSpacing(event);
				// Spacings of 10 px or less are ignored, including the 0 returned when a second
				// pointer is missing. Example: spacing growing from 200 to 220 zooms by 1.1.
				if (newSpaceing > 10f) {
					float scale = newSpaceing / this.lastSpacing;
					this.zoomBy(scale);
					this.lastSpacing = newSpaceing;
				}
			}
			break;
		default:
			break;
		}

		// Every touch is consumed so the view keeps receiving the full gesture.
		return true;
	}

	/**
	 * 按钮点击事件响应
	 */
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.rotate_button:
			RectF b = getImageBounds();
			// Rotates 90 degrees about the image's current centre, keeping it in place under the
			// frame.
			matrix.postRotate(90, b.centerX(), b.centerY());
			postInvalidate();
			break;
		case R.id.zoomin_button:
			zoomBy(1.1f);
			break;
		case R.id.zoomout_button:
			zoomBy(0.9f);
			break;
		}
	}

	// 双指放大缩小距离
	private static float getFingerSpacing(MotionEvent event) {
		// getX(1) throws IllegalArgumentException with fewer than two pointers; the catch then
		// returns 0.
		float s = 0;
		try {
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);
			s = (float) FloatMath.sqrt(x * x + y * y);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return s;
	}

}
