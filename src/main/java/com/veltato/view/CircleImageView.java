/*
 * Draws the image as a circle or a rounded rectangle with an optional stroked border, by filling
 * shapes with a BitmapShader rather than drawing the bitmap directly. Each image setter turns the
 * new content into a Bitmap and calls updateShader, which rebuilds the shader, the paints and the
 * geometry rects. updateShaderMatrix then center-crops the bitmap into the inner rect, and onDraw
 * fills that rect or circle and strokes the border. The ready and pendingSetup flags defer any
 * rebuild requested before the constructor finishes. onMeasure forces circle views square and
 * records viewSize, which the circle's matrix scaling depends on.
 */
package com.veltato.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.veltato.paipaidudit.R;

@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND_RECT = 1;

    private static final int DEFAULT_TYPE = TYPE_ROUND_RECT;
    /**
     * Used as raw pixels when the attribute is absent, since getDimensionPixelSize returns its
     * default unconverted.
     */
    private static final int DEFAULT_CORNER_RADIUS = 10;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * imageRect is the image area inset by the full border width; viewRect is the view bounds, or
     * for round rects the centre line of the border stroke.
     */
    private final RectF imageRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();

    private int shapeType;
    private int cornerRadius = DEFAULT_CORNER_RADIUS;
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH;

    private Bitmap sourceBitmap;
    private BitmapShader shader;

    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Side of the square circle view, set by onMeasure and setType; only the circle scaling reads
     * it.
     */
    private int viewSize;
    private int reserved;
    private float circleRadius;
    private float borderCircleRadius;

    /**
     * ready becomes true at the end of construction; pendingSetup records a rebuild asked for
     * before then.
     */
    private boolean ready;
    private boolean pendingSetup;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);

        // Without the attribute the view is a circle.
        shapeType = array.getInt(R.styleable.CircleImageView_civ_shape_type, TYPE_CIRCLE);
        cornerRadius = array.getDimensionPixelSize(R.styleable.CircleImageView_civ_corner_radius, DEFAULT_CORNER_RADIUS);

        borderWidth = array.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, DEFAULT_BORDER_WIDTH);
        borderColor = array.getColor(R.styleable.CircleImageView_civ_border_color, DEFAULT_BORDER_COLOR);

        array.recycle();

        initialize();
    }

    /**
     * Returns null for a null drawable, one without an intrinsic size, or when allocation runs out
     * of memory. A ColorDrawable is
     * rendered into a 1x1 bitmap, which the CLAMP shader stretches over the whole area.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, DEFAULT_BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), DEFAULT_BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            return null;
        }
    }

    private void initialize() {
        // super is called directly because this class's setScaleType only validates and never
        // forwards.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        ready = true;

        // Replays a rebuild that was requested while fields were still being set up, such as an
        // image set before initialize ran.
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    private void updateShader() {
        if (!ready) {
            pendingSetup = true;
            return;
        }

        // With no bitmap the previous shader and paints stay as they were.
        if (sourceBitmap == null) {
            return;
        }

        shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = sourceBitmap.getHeight();
        bitmapWidth = sourceBitmap.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());
        // Example: a 100x100 view with a 4px border gives imageRect (4, 4, 96, 96).
        imageRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);

        if (shapeType == TYPE_CIRCLE) {
            // Continuing the example, the border radius is (100 - 4) / 2 = 48 and the image radius
            // is 92 / 2 = 46; a 4px stroke centred on 48 covers 46 to 50, so it meets both the
            // image edge and the view edge.
            borderCircleRadius = (viewRect.width() - borderWidth) / 2f;
            circleRadius = imageRect.width() / 2f;
        } else if (shapeType == TYPE_ROUND_RECT) {
            // A stroke is centred on its path, so insetting by half the border keeps it inside the
            // view; integer division insets a 5px border by 2.
            viewRect.set(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2);
        }

        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {
        float scale = 1f;
        float dx = 0.0F;
        float dy = 0.0F;

        float widthScale = 1f;
        float heightScale = 1f;

        // Scaling by the larger factor covers the whole target and crops the overflow, as
        // CENTER_CROP does.
        if (shapeType == TYPE_CIRCLE) {
            widthScale = viewSize * 1f / bitmapWidth;
            heightScale = viewSize * 1f / bitmapHeight;
            scale = Math.max(widthScale, heightScale);
        } else if (shapeType == TYPE_ROUND_RECT) {
            widthScale = getWidth() * 1f / bitmapWidth;
            heightScale = getHeight() * 1f / bitmapHeight;
            scale = Math.max(widthScale, heightScale);
        }

        // Centres the axis that overflows. Example: circle viewSize 100, no border, bitmap 200x100
        // gives widthScale 0.5, heightScale 1 and scale 1, so dx = (100 - 200) / 2 = -50.
        if (widthScale > heightScale) {
            dy = (imageRect.height() - bitmapHeight * scale) * 0.5F;
        } else {
            dx = (imageRect.width() - bitmapWidth * scale) * 0.5F;
        }

        shaderMatrix.set(null);
        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 and casting to int rounds the offset (the cast truncates toward zero, so -50
        // becomes -49), and borderWidth shifts the image inside the border.
        shaderMatrix.postTranslate((int) (dx + 0.5F) + borderWidth, (int) (dy + 0.5F) + borderWidth);
        shader.setLocalMatrix(shaderMatrix);
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        // Always reports CENTER_CROP, which matches the cropping done by updateShaderMatrix.
        return DEFAULT_SCALE_TYPE;
    }

    public int getType() {
        return shapeType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While no drawable is set nothing is drawn, not even the border.
        if (getDrawable() == null) {
            return;
        }

        if (shapeType == TYPE_ROUND_RECT) {
            canvas.drawRoundRect(imageRect, cornerRadius, cornerRadius, imagePaint);

            if (borderWidth != 0) {
                // The radius grows by half the border, so the stroke's curve follows the image
                // corners.
                canvas.drawRoundRect(viewRect, cornerRadius + borderWidth / 2, cornerRadius + borderWidth / 2, borderPaint);
            }
        } else if (shapeType == TYPE_CIRCLE) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, imagePaint);

            if (borderWidth != 0) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderCircleRadius, borderPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (shapeType == TYPE_CIRCLE) {
            // Circles are squared to the smaller measured side; round rects keep the measured
            // size.
            viewSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(viewSize, viewSize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The geometry depends on the view size, so the shader is rebuilt on every resize.
        updateShader();
    }

    public void setBorderColor(@ColorInt int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // Only the paint colour changes, so the shader and geometry need no rebuild.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        // The border width moves the inset rects and the matrix offset, so a full rebuild is
        // needed.
        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        sourceBitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A drawable that cannot become a bitmap leaves sourceBitmap null, and updateShader then
        // keeps the previous shader.
        sourceBitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        // The superclass resolves the resource, so the bitmap is taken from the drawable it
        // installed.
        sourceBitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        sourceBitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // CENTER_CROP is accepted but not forwarded, because the superclass already received it in
        // initialize.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    public void setType(int type) {
        if (shapeType == type) {
            return;
        }

        shapeType = type;
        // A square view keeps its size, so onSizeChanged won't rebuild the shader: it is rebuilt
        // here for the current size, and the relayout applies the square sizing.
        viewSize = Math.min(getWidth(), getHeight());
        updateShader();
        requestLayout();
    }
}
