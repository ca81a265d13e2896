package geometry;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import common.ObjectPool;
import common.ObjectPool2;
import common.ObjectPool3;
import ly.img.android.pesdk.backend.model.constant.Corner;

/**
 * A pooled {@link RectF}. Get one with {@link #obtain()} and give it back with {@link #recycle()};
 * a {@link #permanent()} rect is never pooled and its recycle does nothing. It also carries the
 * sample size a decoder reads a region with.
 */
public class CropRect extends RectF implements ObjectPool {

  private static final ObjectPool2<CropRect> POOL = new ObjectPool2<>(1000, () -> new CropRect(false));

  private final boolean permanent;
  private ObjectPool owner;
  private float sampleSize = 1f;

  private CropRect(boolean permanent) {
    this.permanent = permanent;
  }

  public static CropRect obtain() {
    return POOL.obtain();
  }

  public static CropRect obtain(RectF source) {
    CropRect rect = obtain();
    rect.set(source);
    return rect;
  }

  public static CropRect obtain(Rect source) {
    CropRect rect = obtain();
    rect.set(source);
    return rect;
  }

  public static CropRect obtain(float left, float top, float right, float bottom) {
    CropRect rect = obtain();
    rect.set(left, top, right, bottom);
    return rect;
  }

  public static CropRect obtain(int left, int top, int right, int bottom) {
    return obtain((float) left, (float) top, (float) right, (float) bottom);
  }

  /**
   * Obtains a rect that the given scope (if any) recycles with itself.
   */
  public static CropRect obtainIn(ObjectPool3 pool, float left, float top, float right, float bottom) {
    CropRect rect = obtain(left, top, right, bottom);
    if (pool != null) {
      pool.trackedObjects().add(rect);
      pool.attach(rect);
    }
    return rect;
  }

  /**
   * A rect at 0,0 of size width x height, scaled down (keeping its aspect) to fit maxWidth x maxHeight.
   */
  public static CropRect obtainFitted(float width, float height, float maxWidth, float maxHeight) {
    float scale = Math.min(1f, Math.min(maxWidth / width, maxHeight / height));
    return obtain(0f, 0f, width * scale, height * scale);
  }

  public static CropRect permanent() {
    return new CropRect(true);
  }

  public static CropRect permanent(float left, float top, float right, float bottom) {
    CropRect rect = permanent();
    rect.set(left, top, right, bottom);
    return rect;
  }

  /**
   * A new rect with the aspect of width x height, fitted into an area of areaWidth x areaHeight
   * at 0,0 and centred there.
   */
  public static CropRect generateCenteredRect(Number width, Number height, Number areaWidth, Number areaHeight) {
    return generateCenteredRect(obtain(), width, height, areaWidth, areaHeight, false);
  }

  /**
   * Writes into dest the rect with the aspect of width x height, scaled to fit (or, with fill,
   * to cover) an area of areaWidth x areaHeight at 0,0 and centred there.
   */
  public static CropRect generateCenteredRect(CropRect dest, Number width, Number height, Number areaWidth, Number areaHeight, boolean fill) {
    double w = width.doubleValue();
    double h = height.doubleValue();
    double areaW = areaWidth.doubleValue();
    double areaH = areaHeight.doubleValue();
    double scale = fill ? Math.max(areaW / w, areaH / h) : Math.min(areaW / w, areaH / h);
    double halfW = w * scale / 2.0;
    double halfH = h * scale / 2.0;
    dest.set((float) (areaW / 2.0 - halfW), (float) (areaH / 2.0 - halfH), (float) (areaW / 2.0 + halfW), (float) (areaH / 2.0 + halfH));
    return dest;
  }

  public float getWidth() {
    return width();
  }

  public float getHeight() {
    return height();
  }

  public float getLeft() {
    return left;
  }

  public void setLeft(float value) {
    left = value;
  }

  public float getTop() {
    return top;
  }

  public void setTop(float value) {
    top = value;
  }

  public float getRight() {
    return right;
  }

  public void setRight(float value) {
    right = value;
  }

  public float getBottom() {
    return bottom;
  }

  public void setBottom(float value) {
    bottom = value;
  }

  /**
   * Width divided by height.
   */
  public float getAspectRatio() {
    return width() / height();
  }

  public float getSampleSize() {
    return sampleSize;
  }

  public void setSampleSize(float sampleSize) {
    this.sampleSize = sampleSize;
  }

  /**
   * Scales the rect by scaleX, scaleY around pivot, or around 0,0 when pivot is null.
   */
  public void scale(float scaleX, float scaleY, PointF pivot) {
    float px = pivot != null ? pivot.x : 0f;
    float py = pivot != null ? pivot.y : 0f;
    set(px + (left - px) * scaleX, py + (top - py) * scaleY, px + (right - px) * scaleX, py + (bottom - py) * scaleY);
  }

  /**
   * Moves the rect, keeping its size, so that its centre is at centerX, centerY.
   */
  public CropRect setCenter(float centerX, float centerY) {
    offset(centerX - centerX(), centerY - centerY());
    return this;
  }

  /**
   * Moves the rect, keeping its size, so that the given corner lies at x, y; with no corner its
   * centre does.
   */
  public CropRect alignTo(Corner corner, float x, float y) {
    if (corner == null) return setCenter(x, y);
    switch (corner) {
      case TOP_LEFT:
        offsetTo(x, y);
        break;
      case TOP_RIGHT:
        offsetTo(x - width(), y);
        break;
      case BOTTOM_LEFT:
        offsetTo(x, y - height());
        break;
      default:
        offsetTo(x - width(), y - height());
        break;
    }
    return this;
  }

  /**
   * Writes the corners into points as x,y pairs in triangle-strip order: left-top, left-bottom,
   * right-top, right-bottom.
   */
  public void fillCornerPoints(float[] points) {
    points[0] = left;
    points[1] = top;
    points[2] = left;
    points[3] = bottom;
    points[4] = right;
    points[5] = top;
    points[6] = right;
    points[7] = bottom;
  }

  /**
   * Swaps top and bottom, as GL coordinates (y upwards) need.
   */
  public void flipVertical() {
    float oldTop = top;
    top = bottom;
    bottom = oldTop;
  }

  /**
   * A new {@link Rect} with the rounded edges of this rect.
   */
  public Rect toRect() {
    Rect rect = new Rect();
    round(rect);
    return rect;
  }

  @Override
  public ObjectPool getOwner() {
    return owner;
  }

  @Override
  public void setOwner(ObjectPool owner) {
    this.owner = owner;
  }

  @Override
  public void reset() {
    setEmpty();
    sampleSize = 1f;
  }

  @Override
  public void recycle() {
    if (!permanent) {
      POOL.recycle(this);
    }
  }
}
