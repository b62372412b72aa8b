// Stand-in for the outside widget library's SwitchButton (not served here), written from the app's
// calls: a CompoundButton drawn as a rounded track with a round thumb that slides to the end when
// checked; track and thumb colours follow the given state lists.
package cn.wandersnail.widget.textview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ColorStateList backColor;
    private ColorStateList thumbColor;
    private ValueAnimator animator;
    /** Thumb position: 0 at the start (unchecked), 1 at the end (checked). */
    private float fraction;
    private boolean ready;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        backColor = new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{0xFF4CAF50, 0xFFE0E0E0});
        thumbColor = getDefaultThumbColor();
        fraction = isChecked() ? 1 : 0;
        setClickable(true);
        ready = true;
    }

    public static ColorStateList getDefaultThumbColor() {
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}}, new int[]{0xFFF1F1F1, Color.WHITE});
    }

    public void setBackColor(ColorStateList backColor) {
        this.backColor = backColor;
        invalidate();
    }

    public ColorStateList getBackColor() {
        return backColor;
    }

    public void setThumbColor(ColorStateList thumbColor) {
        this.thumbColor = thumbColor;
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (!ready) {
            return;
        }
        float target = checked ? 1 : 0;
        if (animator != null) {
            animator.cancel();
        }
        if (isAttachedToWindow() && isLaidOut() && fraction != target) {
            animator = ValueAnimator.ofFloat(fraction, target);
            animator.setDuration(150);
            animator.addUpdateListener(a -> {
                fraction = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            fraction = target;
            invalidate();
        }
    }

    /** Sets the state without the sliding animation. */
    public void setCheckedImmediately(boolean checked) {
        if (animator != null) {
            animator.cancel();
        }
        ready = false;
        super.setChecked(checked);
        ready = true;
        fraction = checked ? 1 : 0;
        invalidate();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = dp(46) + getPaddingLeft() + getPaddingRight();
        int height = dp(26) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float trackHeight = Math.min(height, width / 1.8f);
        float trackTop = top + (height - trackHeight) / 2;
        int[] state = getDrawableState();
        paint.setColor(backColor.getColorForState(state, backColor.getDefaultColor()));
        rect.set(left, trackTop, left + width, trackTop + trackHeight);
        canvas.drawRoundRect(rect, trackHeight / 2, trackHeight / 2, paint);
        float inset = dp(2);
        float radius = trackHeight / 2 - inset;
        float cx = left + inset + radius + (width - 2 * (inset + radius)) * fraction;
        paint.setColor(thumbColor.getColorForState(state, thumbColor.getDefaultColor()));
        canvas.drawCircle(cx, trackTop + trackHeight / 2, radius, paint);
    }
}
