// Stand-in for the maker's commons library (cn.wandersnail.commons.helper.SolidDrawableBuilder), not
// served: builds a solid-colour background with rounded corners (a platform GradientDrawable).
package cn.wandersnail.commons.helper;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class SolidDrawableBuilder {
    @ColorInt
    private int normalColor;
    // x and y radii of the corners: top-left, top-right, bottom-right, bottom-left
    private final float[] radii = new float[8];

    @ColorInt
    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(@ColorInt int normalColor) {
        this.normalColor = normalColor;
    }

    /**
     * The same radius for every corner.
     */
    public SolidDrawableBuilder round(float radius) {
        return round(radius, radius);
    }

    /**
     * The same x and y radii for every corner.
     */
    public SolidDrawableBuilder round(float rx, float ry) {
        for (int i = 0; i < radii.length; i += 2) {
            radii[i] = rx;
            radii[i + 1] = ry;
        }
        return this;
    }

    public SolidDrawableBuilder roundRightBottom(float rx, float ry) {
        radii[4] = rx;
        radii[5] = ry;
        return this;
    }

    public SolidDrawableBuilder roundLeftBottom(float rx, float ry) {
        radii[6] = rx;
        radii[7] = ry;
        return this;
    }

    @NonNull
    public Drawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(normalColor);
        drawable.setCornerRadii(radii.clone());
        return drawable;
    }
}
