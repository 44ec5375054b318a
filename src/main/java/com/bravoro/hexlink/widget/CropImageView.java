/*
 * Shows a bitmap under a square crop frame with a dimmed surround, and lets the user pan,
 * pinch-zoom and rotate the image by editing a single Matrix. loadBitmap decodes a downsampled
 * copy of a file and sets refit. onLayout then centres cropRect and builds a fresh matrix that
 * fits the bitmap to the screen and centres it on the frame. dispatchDraw paints the bitmap
 * through that matrix, then the shadow and frame, then the inflated button bar. onTouch and the
 * button handlers only post changes onto the matrix; matrix and cropRect are first created in
 * onLayout, so drawing and input assume a layout pass has already run.
 */
package com.bravoro.hexlink.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
import com.bravoro.hexlink.log.Logger;

public class CropImageView extends FrameLayout implements GestureDetector.OnGestureListener,
        View.OnClickListener, View.OnTouchListener {

    /**
     * Finger position at the previous single-finger move, used to turn each ACTION_MOVE into a
     * delta.
     */
    private final PointF lastTouch = new PointF();
    /**
     * View bounds in local coordinates, rebuilt in onLayout; only its centre is used, to place the
     * crop frame.
     */
    private final Rect imageRect = new Rect(0, 0, 0, 0);
    /**
     * Maps bitmap pixels to view coordinates; onLayout replaces it, and drag, zoom and rotate post
     * onto it.
     */
    public Matrix matrix;
    public Bitmap bitmap;
    /**
     * Crop frame centred in the view; dispatchDraw reads only its centre and draws the square from
     * cropWidth.
     */
    public RectF cropRect;
    private int bitmapWidth;
    private int bitmapHeight;
    private DisplayMetrics displayMetrics;
    /**
     * scale is the product of all rates accepted by zoom, kept within minScale..maxScale; onLayout
     * does not reset it when it rebuilds the matrix.
     */
    float scale = 1f, maxScale = 4, minScale = 0.1f, zoomStart = -1, zoomEnd = -1;
    /**
     * 0 means idle, 1 means a one-finger drag and 2 means a pinch.
     */
    private int touchMode = 0;
    /**
     * Set by loadBitmap so that the next onLayout refits the new image even when the view size has
     * not changed.
     */
    private boolean refit;
    /**
     * Frame size in pixels, initially the avatar icon dimension for both sides.
     */
    public int cropWidth, cropHeight;
    /**
     * Finger spacing at the previous pinch step; the ratio of the new spacing to this one is the
     * zoom rate for that step.
     */
    float pinchSpacing;

    @SuppressLint("NewApi")
    public CropImageView(Context context) {
        super(context);
        // Display metrics must be filled before loadBitmap or onLayout run, since both size the
        // image against the full screen.
        gettDisplay();
        final Resources resources = context.getResources();
        cropWidth = resources.getDimensionPixelSize(R.dimen.hex_account_avatar_icon_size);
        cropHeight = resources.getDimensionPixelSize(R.dimen.hex_account_avatar_icon_size);
        initViews();
        pinchSpacing = (float) Math.sqrt(bitmapWidth * bitmapWidth + bitmapHeight
                * bitmapHeight);
    }

    /**
     * Besides the frame size, sets the view's minimum size to the frame so that the frame fits
     * inside the view.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gettDisplay();
        final Resources resources = context.getResources();
        cropWidth = resources.getDimensionPixelSize(R.dimen.hex_account_avatar_icon_size);
        cropHeight = resources.getDimensionPixelSize(R.dimen.hex_account_avatar_icon_size);
        setMinimumWidth(cropWidth);
        setMinimumHeight(cropHeight);
        initViews();
    }

    /**
     * Caches the default display's metrics; loadBitmap, onLayout and dispatchDraw all use this
     * screen size rather than the view's own size.
     */
    private void gettDisplay() {
        displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        setOnTouchListener(this);
        setLongClickable(true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.compound_crop_image, null);
        LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = 5;
        addView(root, layoutParams);
        ImageButton rotateButton = (ImageButton) root
                .findViewById(R.id.crop_rotate);
        rotateButton.setOnClickListener(this);
        ImageButton zoominButton = (ImageButton) root
                .findViewById(R.id.crop_zoomin);
        zoominButton.setOnClickListener(this);
        zoominButton.setHapticFeedbackEnabled(false);
        ImageButton zoomotButton = (ImageButton) root
                .findViewById(R.id.crop_zoomout);
        zoomotButton.setOnClickListener(this);
        zoomotButton.setHapticFeedbackEnabled(false);
    }


    /**
     * Returns a power of two that is at least 1, and exactly 1 when the image already fits within
     * both requested sizes. Example: 4000x3000 against a request of 1920 by 1080 halves to 2000
     * and 1500; the loop steps to 2, then stops because 750 is not above 1080, so the result is 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
    int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Largest power of 2 that keeps both halved dimensions above the
            // requested height and width.
            while (heightRatio / inSampleSize > reqHeight
                    && widthRatio / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes only the bounds first, picks a sample size, then decodes the pixels. If the decode
     * returns null, the current bitmap and its sizes stay as they were.
     */
    public final void loadBitmap(final String imagePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // Landscape images are measured against the screen with width and height swapped. On a
        // 1080x1920 screen, a 4000x3000 file is checked against a request of 1920 by 1080.
        if (options.outWidth > options.outHeight) {
            options.inSampleSize = calculateInSampleSize(options,
                    displayMetrics.heightPixels, displayMetrics.widthPixels);
        } else {
            options.inSampleSize = calculateInSampleSize(options,
                    displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        options.inJustDecodeBounds = false;
        final Bitmap newBitmap = BitmapFactory.decodeFile(imagePath, options);
        if (newBitmap != null) {
            bitmap = newBitmap;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            // refit together with requestLayout makes onLayout rebuild the matrix for the new
            // image.
            refit = true;
            requestLayout();
        }
    }

    /**
     * dispatchDraw reads cropWidth directly, so the drawn frame changes at the next draw. cropRect
     * itself is recentred only when onLayout sees a size change or refit.
     */
    public void setCropSize(int width, int height) {
        this.cropWidth = width;
        this.cropHeight = height;
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bitmap is drawn first so that the shadow, frame and child buttons all paint over it.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
        // 计算中心位置
        float midX = cropRect.centerX();
        float midY = cropRect.centerY();
        // Integer division runs before the conversion to float, so an odd width of 201 gives 100.
        // Both axes use cropWidth, so the frame is always square.
        float halfWidth = cropWidth / 2;
        // 绘制剪切范围的半透明阴影区域
        Paint shadow = new Paint();
        shadow.setColor(0x44000000);
        shadow.setStyle(Style.FILL);
        // Four bands cover the screen outside the frame. With its centre at (540, 960) and
        // halfWidth 100, the bands are: the top from 0 to 860, the bottom from 1060 down, and the
        // left and right sides between 860 and 1060, outside x 440 to 640.
        canvas.drawRect(new RectF(0, midY - halfWidth, midX - halfWidth, midY
                + halfWidth), shadow);
        canvas.drawRect(new RectF(0, 0, displayMetrics.widthPixels, midY
                - halfWidth), shadow);
        canvas.drawRect(new RectF(midX + halfWidth, midY - halfWidth,
                displayMetrics.widthPixels, midY + halfWidth), shadow);
        canvas.drawRect(new RectF(0, midY + halfWidth,
                displayMetrics.widthPixels, displayMetrics.heightPixels),
                shadow);
        // 绘制剪切范围框
        RectF right = new RectF(midX - halfWidth, midY - halfWidth, midX
                + halfWidth, midY + halfWidth);
        Paint mPaint = new Paint();
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeWidth(4.0f);
        mPaint.setAntiAlias(true);
        canvas.drawRect(right, mPaint);

        // Children are drawn last, so the zoom and rotate buttons sit above the shadow.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs when the size changes or a new image is loaded. It recentres the crop frame and
        // replaces the matrix, which drops any pan, zoom or rotation done so far.
        if (changed || refit) {
            refit = false;
            imageRect.left = 0;
            imageRect.top = 0;
            imageRect.right = r - l;
            imageRect.bottom = b - t;

            if (cropRect == null) {
                cropRect = new RectF(imageRect.centerX() - (cropWidth * 0.5f),
                        imageRect.centerY() - (cropHeight * 0.5f),
                        imageRect.centerX() + (cropWidth * 0.5f), imageRect
                        .centerY() + (cropHeight * 0.5f));
            } else {
                cropRect.left = imageRect.centerX() - (cropWidth * 0.5f);
                cropRect.top = imageRect.centerY() - (cropHeight * 0.5f);
                cropRect.right = imageRect.centerX() + (cropWidth * 0.5f);
                cropRect.bottom = imageRect.centerY() + (cropHeight * 0.5f);
            }
            matrix = new Matrix();
            // Without a loaded bitmap, the matrix stays identity. Otherwise a landscape bitmap is
            // fitted to the screen width and a portrait one to the screen height. Example:
            // 2000x1500 on a screen 1080 wide gives scale 0.54 and a size of 1080x810, which is
            // then shifted so its centre lands on the frame centre.
            if (bitmapWidth != 0 && bitmapHeight != 0) {
                // This local scale shadows the field, so the zoom total kept for zoom's limits is
                // not changed here.
                float scale = 1.0f;
                if (bitmapWidth > bitmapHeight) {
                    scale = displayMetrics.widthPixels * 1.0f / bitmapWidth;
                } else {
                    scale = displayMetrics.heightPixels * 1.0f / bitmapHeight;
                }
                matrix.postScale(scale, scale);
                // 左上角坐标
                float offsetX = cropRect.centerX() - bitmapWidth * scale * 0.5f;
                float offsetY = cropRect.centerY()
                        - bitmapHeight * scale * 0.5f;
                matrix.postTranslate(offsetX, offsetY);
            }
        }
    }


    /**
     * Rejects any rate that would push the running total outside minScale..maxScale, leaving the
     * matrix untouched. Otherwise it scales about the image's current centre, not the frame
     * centre. Starting from 1, zoom-in steps of 1.1 reach about 3.80 after 14 presses, and the
     * 15th, about 4.18, is refused.
     */
    private void zoom(float rate) {
        if (scale * rate > maxScale || scale * rate < minScale) {
            Log.w("Avatar", "can't resize , CurrentScale:" + scale);
            return;
        }
        RectF bitmapRect = getBitmapRect();
        scale = scale * rate;
        matrix.postScale(rate, rate, bitmapRect.centerX(), bitmapRect.centerY());
        postInvalidate();
    }

    /**
     * Maps the unscaled bitmap bounds through the matrix to get its on-screen bounding box; zoom
     * and rotate use its centre as the pivot.
     */
    private RectF getBitmapRect() {
        // 按当前 matrix 计算图片所在区域
        RectF bitmapRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        matrix.mapRect(bitmapRect);
        return bitmapRect;
    }


    /**
     * Recycles the pixels but leaves the field pointing at the bitmap, and dispatchDraw draws any
     * non-null bitmap.
     */
    public final void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }



    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        matrix.postTranslate(distanceX , distanceY );
        postInvalidate();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * A small state machine over touchMode: down starts a drag, a second finger switches to pinch,
     * and any finger lifting returns to idle.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() >= 2) {
                    touchMode = 2;
                } else {
                    touchMode = 1;
                }
                lastTouch.set(event.getX(), event.getY());
                // This first value is the distance of the touch from the view origin, not a finger
                // spacing; ACTION_POINTER_DOWN replaces it before any pinch move reads it.
                pinchSpacing = (float) Math.sqrt(lastTouch.x
                        * lastTouch.x + lastTouch.y * lastTouch.y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    final float dx = event.getX() - lastTouch.x;
                    final float dy = event.getY() - lastTouch.y;
                    // The image moves half as far as the finger: a 40-pixel drag to the right
                    // moves it 20 pixels.
                    matrix.postTranslate(dx * 0.5f, dy * 0.5f);
                    postInvalidate();
                    lastTouch.x = event.getX();
                    lastTouch.y = event.getY();
                } else if (touchMode == 2) {
                    final float spacing = getSpacing(event);
                    // Spacings of 10 or less, including the 0 that getSpacing returns on failure,
                    // are skipped. Example: fingers moving from 200 to 220 apart give a rate of
                    // 1.1. The baseline is updated even when zoom refuses the rate, so each step
                    // is relative to the previous move.
                    if (spacing > 10f) {
                        final float scale = (spacing / pinchSpacing) * 1f;
                        zoom(scale);
                        pinchSpacing = spacing;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting either finger of a pinch stops all movement, and the remaining finger does
            // nothing until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                pinchSpacing = getSpacing(event);
                break;
        }
        // Every touch is consumed, so the view receives the whole gesture.
        return true;
    }

    /**
     * The buttons zoom in steps of 10 percent under the same limits as pinching. Rotation turns 90
     * degrees about the image centre and is not counted in scale.
     */
    @Override
    public void onClick(View v) {
        float rate;

        switch (v.getId()) {
            case R.id.crop_zoomout:
                rate = 0.9f;
                zoom(rate);
                break;
            case R.id.crop_zoomin:
                rate = 1.1f;
                zoom(rate);
                break;
            case R.id.crop_rotate:
                RectF bitmapRect = getBitmapRect();
                matrix.postRotate(90, bitmapRect.centerX(),
                        bitmapRect.centerY());
                postInvalidate();
                break;
            default:
                break;
        }
    }

    /**
     * Measures the distance between pointers 0 and 1. If reading pointer 1 throws
     * IllegalArgumentException, it logs the exception and returns 0.
     */
    private static float getSpacing(MotionEvent event) {
        float spacing;
        try {
            final float x = event.getX(1) - event.getX(0);
            final float y = event.getY(1) - event.getY(0);
            spacing = (float) Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException e) {
            Logger.error("crop", e);
            spacing = 0;
        }
        return spacing;
    }
}
