// Stand-in for the outside widget library's BaseDialog (not served here), written from the app's
// calls: a platform Dialog window showing one content view, with size, gravity, offset, dim,
// animation and padding set on the window; show() returns the subclass for chaining.
package cn.wandersnail.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

public class BaseDialog<T> {
    // Fields rather than getters: subclasses declare their own `activity` properties.
    public final Activity activity;
    public final Context context;
    public final View view;
    private final Dialog dialog;
    private final List<DialogEventObserver> observers = new ArrayList<>();

    public BaseDialog(Activity activity, @LayoutRes int layoutId) {
        this(activity, LayoutInflater.from(activity).inflate(layoutId, new FrameLayout(activity), false));
    }

    public BaseDialog(Activity activity, View view) {
        this.activity = activity;
        this.context = activity;
        this.view = view;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.setContentView(view, params);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnShowListener(d -> onShow());
        dialog.setOnDismissListener(d -> {
            onDismiss();
            for (DialogEventObserver observer : new ArrayList<>(observers)) {
                observer.onDismiss();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setSize(int width, int height) {
        dialog.getWindow().setLayout(width, height);
        return self();
    }

    public T setGravity(int gravity) {
        dialog.getWindow().setGravity(gravity);
        return self();
    }

    public T setOffset(int x, int y) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.x = x;
        attrs.y = y;
        window.setAttributes(attrs);
        return self();
    }

    public T setDimAmount(float amount) {
        dialog.getWindow().setDimAmount(amount);
        return self();
    }

    public T setAnimation(int styleRes) {
        dialog.getWindow().setWindowAnimations(styleRes);
        return self();
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return self();
    }

    public T setPadding(int left, int top, int right, int bottom) {
        dialog.getWindow().getDecorView().setPadding(left, top, right, bottom);
        return self();
    }

    public T show() {
        dialog.show();
        return self();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void registerEventObserver(DialogEventObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterEventObserver(DialogEventObserver observer) {
        observers.remove(observer);
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }
}
