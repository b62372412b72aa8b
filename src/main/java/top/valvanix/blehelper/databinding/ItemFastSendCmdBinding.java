/*
 * Caches the six child views of the item_fast_send_cmd layout, whose outer element is a
 * FrameLayout, including a RoundTextView from the wandersnail widget library and an
 * AppCompatCheckBox. The inflate overloads build the view tree and delegate to bind, which
 * resolves each child by id and stops at the first one absent. After construction the references
 * do not change.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.wandersnail.widget.textview.RoundTextView;

import top.valvanix.blehelper.R;

public final class ItemFastSendCmdBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatCheckBox chk;

  @NonNull
  public final ImageView ivSort;

  @NonNull
  public final TextView tvEncoding;

  @NonNull
  public final TextView tvName;

  /**
   * Declared as the library RoundTextView type, so the layout element with this id must be that
   * class or a subclass.
   */
  @NonNull
  public final RoundTextView tvSend;

  @NonNull
  public final TextView tvValue;

  private ItemFastSendCmdBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatCheckBox chk, @NonNull ImageView ivSort, @NonNull TextView tvEncoding,
      @NonNull TextView tvName, @NonNull RoundTextView tvSend, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.chk = chk;
    this.ivSort = ivSort;
    this.tvEncoding = tvEncoding;
    this.tvName = tvName;
    this.tvSend = tvSend;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFastSendCmdBinding bind(@NonNull View rootView) {
    // Look up each required child view in turn; the first missing one is reported.
    int id;
    // id is overwritten before every lookup, so at the throw it still holds the identifier whose
    // view was missing.
    missingId: {
      id = R.id.chk;
      AppCompatCheckBox chk = ViewBindings.findChildViewById(rootView, id);
      if (chk == null) {
        break missingId;
      }

      id = R.id.ivSort;
      ImageView ivSort = ViewBindings.findChildViewById(rootView, id);
      if (ivSort == null) {
        break missingId;
      }

      id = R.id.tvEncoding;
      TextView tvEncoding = ViewBindings.findChildViewById(rootView, id);
      if (tvEncoding == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvSend;
      // The result of findChildViewById is cast to the declared type at this assignment, so a view
      // of another class with this id raises ClassCastException rather than breaking to the error
      // path.
      RoundTextView tvSend = ViewBindings.findChildViewById(rootView, id);
      if (tvSend == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      return new ItemFastSendCmdBinding((FrameLayout) rootView, chk, ivSort, tvEncoding, tvName,
          tvSend, tvValue);
    }
    // getResourceName gives the package:type/entry form of the missing id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemFastSendCmdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFastSendCmdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only lends layout parameters here; the row is attached below only if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_fast_send_cmd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
