// Stand-in for MagicIndicator's ColorTransitionPagerTitleView (net.lucode.hackware.magicindicator, not
// served): a tab title whose text colour passes between the normal and the selected colour as the pager
// scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private int selectedColor;
    private int normalColor;

    public ColorTransitionPagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    /**
     * Sets the selected colour at once in this stub; in the library this method is empty, and the
     * colour changes only through onEnter and onLeave.
     */
    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent) {
        setTextColor((Integer) argbEvaluator.evaluate(leavePercent, selectedColor, normalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent) {
        setTextColor((Integer) argbEvaluator.evaluate(enterPercent, normalColor, selectedColor));
    }
}
