/*
 * Binds the me_dialog layout without data binding by finding its two text views under a
 * LinearLayout root and exposing them as final fields. inflate always inflates unattached and adds
 * the view to the parent itself only when asked. Every path ends in bind, which throws at once if
 * either view is missing.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import top.valvanix.blehelper.R;

public final class MeDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvOpenVip;

  private MeDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView tvLogout,
      @NonNull TextView tvOpenVip) {
    this.rootView = rootView;
    this.tvLogout = tvLogout;
    this.tvOpenVip = tvOpenVip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which bind needs in order to cast it to LinearLayout.
    View root = inflater.inflate(R.layout.me_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it still names the view that was not found.
    missingId: {
      id = R.id.tvLogout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tvOpenVip;
      TextView tvOpenVip = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenVip == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so this binding expects me_dialog's root view to be one.
      return new MeDialogBinding((LinearLayout) rootView, tvLogout, tvOpenVip);
    }
    // The message names the missing view by its full resource name, for example that of tvOpenVip
    // when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
