/*
 * Abstract binding for score_activity that holds four views from the layout and a bindable
 * ScoreViewModel. The static factories pass R.layout.score_activity either to inflateInternal or
 * to the inherited bind. The shorter overloads fill in DataBindingUtil.getDefaultComponent().
 * getViewModel returns the protected viewModel field as it is. setViewModel is abstract, so
 * storing the model and scheduling a rebind are left to the subclass.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.score.ScoreViewModel;

/**
 * Abstract data-binding class for score_activity. The fields keep the names their caller uses: r is the
 * go-to-market button (view btnGoMarket), s the submit button (btnSubmit), x the market spinner (spMarket) and
 * y the toolbar.
 */
public abstract class ScoreActivityBinding extends ViewDataBinding {
    @NonNull()
    public final Button r;
    @NonNull()
    public final Button s;
    @Bindable()
    protected ScoreViewModel viewModel;
    @NonNull()
    public final Spinner x;
    @NonNull()
    public final Toolbar y;

    @Deprecated()
    @NonNull()
    public static ScoreActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot, @Nullable()
    Object component) {
        return ViewDataBinding.<ScoreActivityBinding>inflateInternal(inflater, R.layout.score_activity, root, attachToRoot, component);
    }

    @NonNull()
    public static ScoreActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        return ScoreActivityBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull()
    public static ScoreActivityBinding inflate(@NonNull()
    LayoutInflater inflater) {
        // Routes through the two-argument overload, which inflates with no parent and without
        // attaching.
        return ScoreActivityBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    @NonNull()
    public static ScoreActivityBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    Object component) {
        return ViewDataBinding.<ScoreActivityBinding>inflateInternal(inflater, R.layout.score_activity, null, false, component);
    }

    @Deprecated()
    public static ScoreActivityBinding bind(@NonNull()
    View view, @Nullable()
    Object component) {
        // Casts the inherited bind result, so view must be a score_activity root for the cast to
        // succeed.
        return (ScoreActivityBinding)bind(component, view, R.layout.score_activity);
    }

    public static ScoreActivityBinding bind(@NonNull()
    View view) {
        return ScoreActivityBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The concrete binding passes its cast views in this parameter order.
     */
    protected ScoreActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, Button r, Button s, Spinner x, Toolbar y) {
        // _localFieldCount is how many observable slots the subclass registers; the score binding
        // passes 4, one slot for each LiveData it watches.
        super(_bindingComponent, _root, _localFieldCount);
        this.r = r;
        this.s = s;
        this.x = x;
        this.y = y;
    }

    @Nullable()
    public ScoreViewModel getViewModel() {
        return this.viewModel;
    }

    /**
     * The concrete setter stores the model, sets dirty bit 0x10 and requests a rebind. A null
     * model is allowed and leaves the bound text empty and both conditional views hidden.
     */
    public abstract void setViewModel(@Nullable()
    ScoreViewModel viewModel);
}
