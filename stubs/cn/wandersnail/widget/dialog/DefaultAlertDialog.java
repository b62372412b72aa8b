// Stand-in for the outside widget library's DefaultAlertDialog (not served here), written from the
// app's calls: a chained-builder alert on BaseDialog with title, message, sub-message or a custom
// content view, and negative/positive buttons that close the dialog and then call their listener.
package cn.wandersnail.widget.dialog;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

public class DefaultAlertDialog extends BaseDialog<DefaultAlertDialog> {
    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView tvSubMessage;
    private final FrameLayout contentLayout;
    private final View buttonDivider;
    private final LinearLayout buttonBar;
    private final TextView btnNegative;
    private final View buttonGap;
    private final TextView btnPositive;

    public DefaultAlertDialog(Activity activity) {
        super(activity, new LinearLayout(activity));
        LinearLayout root = (LinearLayout) view;
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        tvTitle = new TextView(activity);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setTextColor(0xFF333333);
        tvTitle.setPadding(dp(20), dp(18), dp(20), 0);
        tvTitle.setVisibility(View.GONE);
        root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentLayout = new FrameLayout(activity);
        contentLayout.setPadding(dp(20), dp(16), dp(20), dp(16));
        LinearLayout messageLayout = new LinearLayout(activity);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        tvMessage = new TextView(activity);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvMessage.setTextColor(0xFF333333);
        tvMessage.setVisibility(View.GONE);
        messageLayout.addView(tvMessage);
        tvSubMessage = new TextView(activity);
        tvSubMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvSubMessage.setTextColor(0xFF888888);
        tvSubMessage.setPadding(0, dp(8), 0, 0);
        tvSubMessage.setVisibility(View.GONE);
        messageLayout.addView(tvSubMessage);
        contentLayout.addView(messageLayout);
        root.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonDivider = new View(activity);
        buttonDivider.setBackgroundColor(0xFFE0E0E0);
        buttonDivider.setVisibility(View.GONE);
        root.addView(buttonDivider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        buttonBar = new LinearLayout(activity);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setVisibility(View.GONE);
        btnNegative = createButton(0xFF666666);
        buttonBar.addView(btnNegative, new LinearLayout.LayoutParams(0, dp(48), 1));
        buttonGap = new View(activity);
        buttonGap.setBackgroundColor(0xFFE0E0E0);
        buttonGap.setVisibility(View.GONE);
        buttonBar.addView(buttonGap, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        btnPositive = createButton(primaryColor());
        buttonBar.addView(btnPositive, new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        setSize((int) (Math.min(screenWidth, screenHeight) * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    private int primaryColor() {
        TypedArray a = activity.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimary});
        int color = a.getColor(0, 0xFF2196F3);
        a.recycle();
        return color;
    }

    private TextView createButton(int textColor) {
        TextView button = new TextView(activity);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(textColor);
        button.setVisibility(View.GONE);
        return button;
    }

    public DefaultAlertDialog setTitle(CharSequence title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public DefaultAlertDialog setTitle(@StringRes int resId) {
        return setTitle(activity.getString(resId));
    }

    public DefaultAlertDialog setMessage(CharSequence message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public DefaultAlertDialog setMessage(@StringRes int resId) {
        return setMessage(activity.getString(resId));
    }

    public DefaultAlertDialog setSubMessage(CharSequence subMessage) {
        tvSubMessage.setText(subMessage);
        tvSubMessage.setVisibility(subMessage == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Replaces the message area with the given view. */
    public DefaultAlertDialog setContentView(View content) {
        contentLayout.removeAllViews();
        contentLayout.addView(content);
        return this;
    }

    public DefaultAlertDialog setContentView(View content, ViewGroup.LayoutParams params) {
        contentLayout.removeAllViews();
        contentLayout.addView(content, params);
        return this;
    }

    public DefaultAlertDialog setContentViewPadding(int left, int top, int right, int bottom) {
        contentLayout.setPadding(left, top, right, bottom);
        return this;
    }

    public DefaultAlertDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setButton(btnPositive, text, listener);
        return this;
    }

    public DefaultAlertDialog setPositiveButton(@StringRes int resId, View.OnClickListener listener) {
        return setPositiveButton(activity.getString(resId), listener);
    }

    public DefaultAlertDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        setButton(btnNegative, text, listener);
        return this;
    }

    public DefaultAlertDialog setNegativeButton(@StringRes int resId, View.OnClickListener listener) {
        return setNegativeButton(activity.getString(resId), listener);
    }

    private void setButton(TextView button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        boolean both = btnNegative.getVisibility() == View.VISIBLE && btnPositive.getVisibility() == View.VISIBLE;
        buttonGap.setVisibility(both ? View.VISIBLE : View.GONE);
        buttonDivider.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
    }
}
