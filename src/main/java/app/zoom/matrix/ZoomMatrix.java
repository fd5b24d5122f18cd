/*
 * Keeps the committed transformation matrix of a zoomable chart area, together with per-axis scale
 * limits, a content rectangle inset inside the view, and margins that let panning pass the content
 * edges. The create and At methods build a candidate scale or translation into a new or given
 * matrix, mostly starting from a copy of baseMatrix, and leave baseMatrix untouched. applyMatrix,
 * translateBy and the limit setters commit by clamping baseMatrix through clampMatrix. clampMatrix
 * also refreshes the cached scale and translation read by the getters and the canZoom checks.
 * setViewSize should come before setDisplayRect, since the rectangle's right and bottom are
 * measured from the view size.
 */
package app.zoom.matrix;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public class ZoomMatrix {
   /**
    * Committed matrix, changed in place; getBaseMatrix returns this instance itself, not a copy.
    */
   protected final Matrix baseMatrix = new Matrix();
   /**
    * Content area in view pixels: left and top are insets, while right and bottom are the view
    * size minus the right and bottom insets.
    */
   protected RectF imageRect = new RectF();
   protected float viewWidth = 0.0F;
   protected float viewHeight = 0.0F;
   private float minScaleY = 1.0F;
   private float maxScaleY = Float.MAX_VALUE;
   private float minScaleX = 1.0F;
   private float maxScaleX = Float.MAX_VALUE;
   /**
    * Cached scale and translation, valid as of the last clampMatrix call.
    */
   private float scaleX = 1.0F;
   private float scaleY = 1.0F;
   private float transX = 0.0F;
   private float transY = 0.0F;
   /**
    * Pan margins in pixels, converted from dp by the setters; a positive value lets content move
    * this far past its edges.
    */
   private float overflowX = 0.0F;
   private float overflowY = 0.0F;
   /**
    * Scratch arrays: matrixValues for resetScale, values for clampMatrix. tempMatrix is reused by
    * translateBy.
    */
   protected float[] matrixValues = new float[9];
   protected Matrix tempMatrix = new Matrix();
   protected final float[] values = new float[9];

   public Matrix applyMatrix(Matrix newMatrix, View view, boolean invalidate) {
      this.baseMatrix.set(newMatrix);
      // The candidate is clamped in the copy, then written back, so the caller's matrix ends up
      // holding the clamped result.
      this.clampMatrix(this.baseMatrix, this.imageRect);
      if (invalidate) {
         view.invalidate();
      }

      newMatrix.set(this.baseMatrix);
      return newMatrix;
   }

   public boolean canZoomInX() {
      // Compares the cached scale, which reflects the last clamp rather than any pending
      // candidate.
      return this.scaleX < this.maxScaleX;
   }

   public boolean canZoomInY() {
      return this.scaleY < this.maxScaleY;
   }

   public boolean canZoomOutX() {
      return this.scaleX > this.minScaleX;
   }

   public boolean canZoomOutY() {
      return this.scaleY > this.minScaleY;
   }

   // Limits scale and translation of the matrix to the allowed ranges and writes them back
   public void clampMatrix(Matrix matrix, RectF content) {
      // Android Matrix keeps x scale at index 0, x translation at 2, y scale at 4 and y
      // translation at 5.
      matrix.getValues(this.values);
      float[] vals = this.values;
      float curTransX = vals[2];
      float curScaleX = vals[0];
      float curTransY = vals[5];
      float curScaleY = vals[4];
      // With min 1 and max 5, a scale of 7 becomes 5 and a scale of 0.5 becomes 1.
      this.scaleX = Math.min(Math.max(this.minScaleX, curScaleX), this.maxScaleX);
      this.scaleY = Math.min(Math.max(this.minScaleY, curScaleY), this.maxScaleY);
      float extent;
      float height;
      if (content != null) {
         extent = content.width();
         height = content.height();
      } else {
         // With no content rectangle, both extents are 0, so translation is held between minus and
         // plus the overflow margin.
         extent = 0.0F;
         height = 0.0F;
      }

      // transX stays in [-width*(scaleX-1) - overflowX, overflowX]. For a width of 900, scale 2
      // and no overflow, -1200 becomes -900 and 100 becomes 0.
      this.transX = Math.min(Math.max(curTransX, -extent * (this.scaleX - 1.0F) - this.overflowX), this.overflowX);
      extent = 0.0F;
      if (content != null) {
         extent = height;
      }

      // transY stays in [-overflowY, height*(scaleY-1) + overflowY]. For a height of 600, scale
      // 1.5 and no overflow, 450 becomes 300 and -50 becomes 0.
      this.transY = Math.max(Math.min(curTransY, extent * (this.scaleY - 1.0F) + this.overflowY), -this.overflowY);
      vals = this.values;
      vals[2] = this.transX;
      vals[0] = this.scaleX;
      vals[5] = this.transY;
      vals[4] = this.scaleY;
      // Only the four entries above are replaced; the skew and perspective entries are written
      // back as they were read.
      matrix.setValues(vals);
   }

   public Matrix createPivotScaleMatrix(float scaleX, float scaleY, float pivotX, float pivotY) {
      Matrix matrix = new Matrix();
      this.scaleMatrixAt(scaleX, scaleY, pivotX, pivotY, matrix);
      return matrix;
   }

   public Matrix createPostScaleMatrix(float scaleX, float scaleY) {
      Matrix matrix = new Matrix();
      this.postScaleMatrix(scaleX, scaleY, matrix);
      return matrix;
   }

   public Matrix createScaleMatrix(float scaleX, float scaleY) {
      Matrix matrix = new Matrix();
      this.setScaleMatrix(scaleX, scaleY, matrix);
      return matrix;
   }

   public Matrix createScaleMatrixAt(float scaleX, float scaleY, float pivotX, float pivotY) {
      Matrix matrix = new Matrix();
      matrix.set(this.baseMatrix);
      // setScale replaces every entry, so the copied base is discarded and the result is a pure
      // scale about the pivot.
      matrix.setScale(scaleX, scaleY, pivotX, pivotY);
      return matrix;
   }

   public Matrix createTranslateMatrix(float[] point) {
      Matrix matrix = new Matrix();
      this.setTranslation(point, matrix);
      return matrix;
   }

   public Matrix createZoomInMatrix(float x, float y) {
      Matrix matrix = new Matrix();
      this.zoomInMatrixAt(x, y, matrix);
      return matrix;
   }

   public Matrix createZoomOutMatrix(float x, float y) {
      Matrix matrix = new Matrix();
      this.zoomOutMatrixAt(x, y, matrix);
      return matrix;
   }

   public float getBottom() {
      return this.imageRect.bottom;
   }

   public float getBottomGap() {
      // Equals the bottom inset given to setDisplayRect.
      return this.viewHeight - this.imageRect.bottom;
   }

   public MPPointF getCenter() {
      float centerX = this.imageRect.centerX();
      float centerY = this.imageRect.centerY();
      return MPPointF.getInstance(centerX, centerY);
   }

   public Matrix getBaseMatrix() {
      return this.baseMatrix;
   }

   public RectF getDisplayRect() {
      return this.imageRect;
   }

   public float getHeight() {
      return this.imageRect.height();
   }

   public float getLeft() {
      return this.imageRect.left;
   }

   public float getMaxScaleX() {
      return this.maxScaleX;
   }

   public float getMaxScaleY() {
      return this.maxScaleY;
   }

   public float getMinDimension() {
      return Math.min(this.imageRect.width(), this.imageRect.height());
   }

   public Matrix getNormalizedMatrix() {
      Matrix matrix = new Matrix();
      this.resetScale(matrix);
      return matrix;
   }

   public float getRight() {
      return this.imageRect.right;
   }

   public float getRightGap() {
      return this.viewWidth - this.imageRect.right;
   }

   public float getRectLeft() {
      return this.imageRect.left;
   }

   public float getRectTop() {
      return this.imageRect.top;
   }

   public float getScaleX() {
      return this.scaleX;
   }

   public float getScaleY() {
      return this.scaleY;
   }

   public float getTop() {
      return this.imageRect.top;
   }

   public float getTransX() {
      return this.transX;
   }

   public float getTransY() {
      return this.transY;
   }

   public float getViewHeight() {
      return this.viewHeight;
   }

   public float getViewWidth() {
      return this.viewWidth;
   }

   public float getWidth() {
      return this.imageRect.width();
   }

   public float getMinScaleX() {
      return this.minScaleX;
   }

   public float getMinScaleY() {
      return this.minScaleY;
   }

   public boolean hasSize() {
      // Stays false until setViewSize has given both dimensions positive values.
      return this.viewHeight > 0.0F && this.viewWidth > 0.0F;
   }

   public boolean isAtBottom(float position) {
      // Truncates the position to two decimals before comparing, so 123.456 becomes 123.45.
      position = (float)((int)(100.0F * position)) / 100.0F;
      return this.imageRect.bottom >= position;
   }

   public boolean isAtLeft(float position) {
      // Allows one pixel of tolerance; isAtRight allows one pixel the other way, after the same
      // truncation as isAtBottom.
      return this.imageRect.left <= position + 1.0F;
   }

   public boolean isAtRight(float position) {
      position = (float)((int)(100.0F * position)) / 100.0F;
      return this.imageRect.right >= position - 1.0F;
   }

   public boolean isNotOverflowing() {
      return this.overflowX <= 0.0F && this.overflowY <= 0.0F;
   }

   public boolean isScaleInRange() {
      return this.isScaleXInRange() && this.isScaleYInRange();
   }

   public boolean isScaleXInRange() {
      // True only when scaleX is not above minScaleX and minScaleX is not above 1. Since the
      // setters keep minScaleX at 1 or more, this means minScaleX is 1 and the cached scale is at
      // 1.
      return !(this.scaleX > this.minScaleX) && !(this.minScaleX > 1.0F);
   }

   public boolean isScaleYInRange() {
      return !(this.scaleY > this.minScaleY) && !(this.minScaleY > 1.0F);
   }

   public boolean isVerticallyAligned(float position) {
      return this.isAtTop(position) && this.isAtBottom(position);
   }

   public boolean isHorizontallyAligned(float position) {
      return this.isAtLeft(position) && this.isAtRight(position);
   }

   public boolean isWithinBounds(float x, float y) {
      // The single x value is tested against both the left and right edges, and the single y value
      // against both the top and bottom edges.
      return this.isHorizontallyAligned(x) && this.isVerticallyAligned(y);
   }

   public void resetScale(Matrix matrix) {
      // Minimum scales drop back to 1 without reclamping baseMatrix. The output is baseMatrix with
      // translation 0 and scale 1, and its other entries kept.
      this.minScaleX = 1.0F;
      this.minScaleY = 1.0F;
      matrix.set(this.baseMatrix);
      float[] vals = this.matrixValues;

      for(int index = 0; index < 9; ++index) {
         vals[index] = 0.0F;
      }

      matrix.getValues(vals);
      vals[2] = 0.0F;
      vals[5] = 0.0F;
      vals[0] = 1.0F;
      vals[4] = 1.0F;
      matrix.setValues(vals);
   }

   public void resetToOrigin(Matrix matrix) {
      matrix.reset();
      matrix.set(this.baseMatrix);
      // Scaling by 1 changes no values, so the output equals baseMatrix.
      matrix.postScale(1.0F, 1.0F, 0.0F, 0.0F);
   }

   public void scaleMatrixAt(float scaleX, float scaleY, float pivotX, float pivotY, Matrix matrix) {
      matrix.reset();
      matrix.set(this.baseMatrix);
      matrix.postScale(scaleX, scaleY, pivotX, pivotY);
   }

   public void setDisplayRect(float left, float top, float right, float bottom) {
      // right and bottom are distances from the view's edges: in a 1000 by 800 view, insets 10,
      // 20, 30, 40 give the rectangle (10, 20, 970, 760).
      this.imageRect.set(left, top, this.viewWidth - right, this.viewHeight - bottom);
   }

   public void setMaxScaleX(float scale) {
      float limit;
      // 0 means no limit. The reclamp that follows can lower the current scale when it is above
      // the new maximum.
      if (scale == 0.0F) {
         limit = Float.MAX_VALUE;
      } else {
         limit = scale;
      }

      this.maxScaleX = limit;
      this.clampMatrix(this.baseMatrix, this.imageRect);
   }

   public void setMaxScaleY(float scale) {
      float limit;
      if (scale == 0.0F) {
         limit = Float.MAX_VALUE;
      } else {
         limit = scale;
      }

      this.maxScaleY = limit;
      this.clampMatrix(this.baseMatrix, this.imageRect);
   }

   public void setMinScaleX(float scale) {
      // Values below 1 are raised to 1, so 0.5 becomes 1, and the reclamp can raise the current
      // scale to the new minimum.
      if (scale < 1.0F) {
         scale = 1.0F;
      }

      this.minScaleX = scale;
      this.clampMatrix(this.baseMatrix, this.imageRect);
   }

   public void setMinScaleY(float scale) {
      if (scale < 1.0F) {
         scale = 1.0F;
      }

      this.minScaleY = scale;
      this.clampMatrix(this.baseMatrix, this.imageRect);
   }

   public void setOverflowX(float overflow) {
      // Stored only; it takes effect at the next clampMatrix call.
      this.overflowX = Utils.convertDpToPixel(overflow);
   }

   public void setOverflowY(float overflow) {
      this.overflowY = Utils.convertDpToPixel(overflow);
   }

   public void setScaleMatrix(float scaleX, float scaleY, Matrix matrix) {
      matrix.reset();
      matrix.set(this.baseMatrix);
      // As in createScaleMatrixAt, setScale discards the copied base, leaving a pure scale about
      // the origin.
      matrix.setScale(scaleX, scaleY);
   }

   public void setScaleRangeX(float minScale, float maxScale) {
      float limit;
      // Same rules as the single-bound setters, but both limits are stored before one reclamp, so
      // the clamp never sees a half-updated range.
      if (maxScale == 0.0F) {
         limit = Float.MAX_VALUE;
      } else {
         limit = maxScale;
      }

      if (minScale < 1.0F) {
         minScale = 1.0F;
      }

      this.minScaleX = minScale;
      this.maxScaleX = limit;
      this.clampMatrix(this.baseMatrix, this.imageRect);
   }

   public void setScaleRangeY(float minScale, float maxScale) {
      float limit;
      if (maxScale == 0.0F) {
         limit = Float.MAX_VALUE;
      } else {
         limit = maxScale;
      }

      if (minScale < 1.0F) {
         minScale = 1.0F;
      }

      this.minScaleY = minScale;
      this.maxScaleY = limit;
      this.clampMatrix(this.baseMatrix, this.imageRect);
   }

   public void setTranslation(float[] point, Matrix matrix) {
      matrix.reset();
      matrix.set(this.baseMatrix);
      // Shifts by the content's left and top minus the point, which moves the point onto the
      // content's top-left corner: with a left of 10 and x of 110, the shift is -100.
      matrix.postTranslate(-(point[0] - this.getRectLeft()), -(point[1] - this.getRectTop()));
   }

   public void setViewSize(float width, float height) {
      // The insets are read before the size changes and passed back afterwards, so they stay the
      // same when the view is resized.
      float left = this.getRectLeft();
      float top = this.getRectTop();
      float right = this.getRightGap();
      float bottom = this.getBottomGap();
      this.viewHeight = height;
      this.viewWidth = width;
      this.setDisplayRect(left, top, right, bottom);
   }

   public void translateBy(float[] point, View view) {
      Matrix matrix = this.tempMatrix;
      matrix.reset();
      matrix.set(this.baseMatrix);
      matrix.postTranslate(-(point[0] - this.getRectLeft()), -(point[1] - this.getRectTop()));
      // Commits through the clamp and redraws the view; applyMatrix also copies the clamped result
      // back into tempMatrix.
      this.applyMatrix(matrix, view, true);
   }

   public void zoomInMatrixAt(float x, float y, Matrix matrix) {
      matrix.reset();
      matrix.set(this.baseMatrix);
      // One step zooms by 1.4 about (x, y). A zoom-out step of 0.7 gives 0.98 overall, not 1, and
      // applyMatrix enforces the scale limits.
      matrix.postScale(1.4F, 1.4F, x, y);
   }

   public void zoomOutMatrixAt(float x, float y, Matrix matrix) {
      matrix.reset();
      matrix.set(this.baseMatrix);
      matrix.postScale(0.7F, 0.7F, x, y);
   }

   public void postScaleMatrix(float scaleX, float scaleY, Matrix matrix) {
      matrix.reset();
      matrix.set(this.baseMatrix);
      matrix.postScale(scaleX, scaleY);
   }

   public boolean isAtTop(float position) {
      // Has no tolerance, unlike the left, right and bottom checks.
      return this.imageRect.top <= position;
   }
}
