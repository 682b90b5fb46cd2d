/*
 * Draws the drawer toggle glyph as one stroked path that morphs from three parallel bars into a
 * left-pointing arrow as progress goes from 0 to 1. setProgress stores the value and invalidates,
 * and draw then interpolates every length, gap and angle from it. draw builds the path around the
 * origin, then rotates and translates the canvas to the centre of the bounds. Subclasses supply
 * isFlipped, which draw treats as right-to-left, while setFlipped holds a separate flag that only
 * reverses the spin direction.
 */
package app.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.settings.AppSettings;

import com.solvavik.lhesp2020.R;

abstract class DrawerArrowDrawable extends Drawable {


    /**
     * 45 degrees in radians; the head lines reach this angle at full progress.
     */
    private static final float ARROW_HEAD_ANGLE = (float) Math.toRadians(45);

    private final Paint paint = new Paint();

    private final float maxBarLength;
    private final float minBarLength;

    private final float barThickness;

    private final float topBottomArrowSize;

    /**
     * Intrinsic width and height, taken from the theme's drawableSize, or 0 if it is unset.
     */
    private final int barSize;

    private final float gapSize;

    private final boolean spin;

    private final Path path = new Path();

    /**
     * Not clamped, so values outside 0..1 extrapolate every interpolated measure.
     */
    private float progress;

    private boolean flipped = false;

    
    DrawerArrowDrawable(Context context) {
        // Reads the DrawerArrowToggle attributes through the theme, falling back to the base
        // AppCompat style; the TypedArray is recycled once its values are read.
        final TypedArray a = context
                .getTheme()
                .obtainStyledAttributes(
                        null,
                        R.styleable.DrawerArrowToggle,
                        R.attr.drawerArrowStyle,
                        R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        paint.setAntiAlias(true);
        // Stroke colour comes from app settings, not from the styled attributes.
        paint.setColor(AppSettings.getSelectedTextColor(context));

        barSize = a.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);

        // These are fixed pixel values: the head lines stay 20 long through the whole animation,
        // while the middle bar grows from 20 to 30.
        topBottomArrowSize = 20;

        maxBarLength = 20;

        minBarLength = 30f;

        barThickness = a.getDimension(R.styleable.DrawerArrowToggle_thickness, 0);

        gapSize = a.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0);

        spin = a.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true);

        a.recycle();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        // The stroke is always the full theme thickness; only the middle bar's start inset scales
        // with progress.
        paint.setStrokeWidth(barThickness);
    }

    /**
     * draw uses this as the right-to-left switch that picks the rotation range and, without spin,
     * a fixed 180° turn.
     */
    abstract boolean isFlipped();

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        final boolean rtl = isFlipped();

        final float arrowSize = interpolate(topBottomArrowSize, maxBarLength, progress);
        final float barLength = interpolate(topBottomArrowSize, minBarLength, progress);
        // Half the thickness scaled by progress, used only to inset the middle bar's start. With
        // thickness 4 at progress 1 the inset is 2, so the bar runs from -13 to +15.
        final float barThickness = interpolate(0f, this.barThickness / 2f, progress);
        // The gap shrinks from gapSize plus thickness to 0, so the outer bars close onto the arrow
        // tip.
        final float gap = interpolate(gapSize + this.barThickness, 0, progress);
        final float rotation = interpolate(0, ARROW_HEAD_ANGLE, progress);
        // At progress 0.5 this gives -90° without rtl and 90° with rtl.
        final float canvasRotate = interpolate(rtl ? 0 : -180, rtl ? 180 : 0, progress);

        path.rewind();

        // The left end of the glyph; the middle bar and both head lines start here, so the tip
        // sits at x = -barLength/2.
        final float arrowEdge = -barLength / 2f;

        // middle bar
        path.moveTo(arrowEdge + barThickness, 0);
        path.rLineTo(barLength - barThickness, 0);

        // arrow head lines
        final float arrowWidth = Math.round(arrowSize * Math.cos(rotation));
        // At progress 1, 20·cos45° = 14.14 rounds to 14, so each head line ends 14 right of the
        // tip and 14 above or below it.
        final float arrowHeight = Math.round(arrowSize * Math.sin(rotation));

        path.moveTo(arrowEdge, gap);
        path.rLineTo(arrowWidth, arrowHeight);
        path.moveTo(arrowEdge, -gap);
        path.rLineTo(arrowWidth, -arrowHeight);
        path.moveTo(0.0F, 0F);
        path.close();

        // save/restore keeps the rotation and translation from leaking into later drawing on the
        // same canvas.
        canvas.save();

        if (spin) {
            // The spin direction reverses when exactly one of flipped and rtl is true.
            canvas.rotate(canvasRotate * ((flipped ^ rtl) ? -1 : 1),
                    bounds.centerX(), bounds.centerY());
        } else if (rtl) {
            canvas.rotate(180f, bounds.centerX(), bounds.centerY());
        }

        // Rotation happens about the bounds centre first, then the origin moves there, so the
        // origin-centred path lands in the middle.
        canvas.translate(bounds.centerX(), bounds.centerY());

        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicHeight() {
        return barSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return barSize;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    protected void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }


    @Override
    public boolean isAutoMirrored() {
        // Lets the framework mirror the drawable in right-to-left layouts.
        return true;
    }

    // linear interpolation between min and max
    private static float interpolate(float min, float max, float amount) {
        // Example: interpolate(20, 30, 0.25) = 22.5.
        return min + (max - min) * amount;
    }
}
