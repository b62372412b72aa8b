/*
 * Holds typed references to the views of the ad explanation dialog layout, whose root is a
 * ScrollView. The inflate overloads turn the layout into views and hand the result to bind. bind
 * looks up the close image, the content layout and three text views by id, and builds the binding
 * only when all five are found. Nothing is cached between calls, so each inflate or bind creates a
 * fresh instance.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import top.valvanix.blehelper.AppResources;

public final class AdExplanationDialogBinding implements ViewBinding {
    @NonNull()
    private final ScrollView root;

    @NonNull()
    public final ScrollView rootScroll;

    @Override()
    @NonNull()
    public ScrollView getRoot() {
        return this.root;
    }

    private AdExplanationDialogBinding(@NonNull()
    ScrollView root, AppCompatImageView closeImage, ConstraintLayout contentLayout, ScrollView rootScroll, AppCompatTextView messageText, AppCompatTextView subMessageText, AppCompatTextView titleText) {
        super();
        this.root = root;
        this.closeImage = closeImage;
        this.contentLayout = contentLayout;
        this.rootScroll = rootScroll;
        this.messageText = messageText;
        this.subMessageText = subMessageText;
        this.titleText = titleText;
    }

    @NonNull()
    public final AppCompatImageView closeImage;
    @NonNull()
    public final ConstraintLayout contentLayout;
    @NonNull()
    public final AppCompatTextView messageText;
    @NonNull()
    public final AppCompatTextView subMessageText;
    @NonNull()
    public final AppCompatTextView titleText;

    @NonNull()
    public static AdExplanationDialogBinding inflate(@NonNull()
    LayoutInflater inflater, @Nullable()
    ViewGroup root, boolean attachToRoot) {
        // The layout is always inflated unattached and, when asked, added to the parent
        // afterwards, so attachToRoot true needs a non-null root; a null root with false just
        // yields a detached view.
        View view = inflater.inflate(AppResources.LayoutRes.ad_explanation_dialog, root, false);
        if(attachToRoot) {
            root.addView(view);
        }
        return AdExplanationDialogBinding.bind(view);
    }

    @NonNull()
    public static AdExplanationDialogBinding inflate(@NonNull()
    LayoutInflater inflater) {
        // Gives a detached view; with no parent, no parent layout params are generated for the
        // layout's root element.
        return AdExplanationDialogBinding.inflate(inflater, ((ViewGroup)null), false);
    }

    @NonNull()
    public static AdExplanationDialogBinding bind(@NonNull()
    View view) {
        // id always holds the last id looked up, so when a lookup fails the exception below names
        // the first missing view; views are checked in the order close image, content layout,
        // message, sub message, title.
        int id = AppResources.IdRes.ivClose;
        AppCompatImageView closeImage = ViewBindings.findChildViewById(view, id);
        if(closeImage != null) {
            id = AppResources.IdRes.layoutContent;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(view, id);
            if(contentLayout != null) {
                id = AppResources.IdRes.tvMsg;
                AppCompatTextView messageText = ViewBindings.findChildViewById(view, id);
                if(messageText != null) {
                    id = AppResources.IdRes.tvSubMsg;
                    AppCompatTextView subMessageText = ViewBindings.findChildViewById(view, id);
                    if(subMessageText != null) {
                        id = AppResources.IdRes.tvTitle;
                        AppCompatTextView titleText = ViewBindings.findChildViewById(view, id);
                        if(titleText != null) {
                            // The cast assumes the given view is the layout's ScrollView root; any
                            // other view type throws ClassCastException here.
                            return new AdExplanationDialogBinding(((ScrollView)view), closeImage, contentLayout, ((ScrollView)view), messageText, subMessageText, titleText);
                        }
                    }
                }
            }
        }
        throw new NullPointerException(("Missing required view with ID: " + view.getResources().getResourceName(id)));
    }
}
