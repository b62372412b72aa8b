package top.valvanix.blehelper.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import top.valvanix.blehelper.R;

/**
 * Draws rings that grow from the centre and fade out, one after another, while the ripple
 * animation runs (the peripheral screen shows it while no device is connected).
 */
public class PixelBleRippleLayout extends FrameLayout {
    private static final int RIPPLE_COUNT = 4;
    private static final long RIPPLE_DURATION = 4000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * 0..1 through one period; ring i is offset by i / RIPPLE_COUNT of a period.
     */
    private float progress;

    public PixelBleRippleLayout(Context context) {
        this(context, null);
    }

    public PixelBleRippleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PixelBleRippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A layout skips onDraw unless told otherwise.
        setWillNotDraw(false);
        final TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true)) {
            paint.setColor(value.data);
        } else {
            paint.setColor(0xFF2D78E7);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    public void startRippleAnimation() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // An infinite animator would otherwise keep running for a view that is gone.
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        final float maxRadius = Math.min(cx, cy);
        final float minRadius = maxRadius / 8f;
        final int baseAlpha = paint.getAlpha();
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            final float fraction = (progress + (float) i / RIPPLE_COUNT) % 1f;
            paint.setAlpha((int) (baseAlpha * (1f - fraction) * 0.6f));
            canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * fraction, paint);
        }
        paint.setAlpha(baseAlpha);
    }
}
