/*
 * Caches the views of the item_favor_device layout: an inner RelativeLayout, a TableLayout and
 * four text views beneath an outer RelativeLayout. bind locates the six children in a fixed order
 * and builds the holder only when all are present; otherwise it throws with the name of the first
 * missing id. The inflate overloads create the view tree and route it through bind, so every path
 * yields a fully populated instance.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import top.valvanix.blehelper.R;

public final class ItemFavorDeviceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is an inner RelativeLayout found by id below the root; it is not the same view as
   * rootView.
   */
  @NonNull
  public final RelativeLayout layoutContent;

  @NonNull
  public final TableLayout layoutTable;

  @NonNull
  public final TextView tvAddr;

  @NonNull
  public final TextView tvAlias;

  @NonNull
  public final TextView tvAutoConnect;

  @NonNull
  public final TextView tvName;

  private ItemFavorDeviceBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layoutContent, @NonNull TableLayout layoutTable,
      @NonNull TextView tvAddr, @NonNull TextView tvAlias, @NonNull TextView tvAutoConnect,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.layoutContent = layoutContent;
    this.layoutTable = layoutTable;
    this.tvAddr = tvAddr;
    this.tvAlias = tvAlias;
    this.tvAutoConnect = tvAutoConnect;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFavorDeviceBinding bind(@NonNull View rootView) {
    // Look up each required child view in turn; the first missing one is reported.
    int id;
    // A break from any check skips the return, and id then names the lookup that came back null.
    missingId: {
      id = R.id.layoutContent;
      RelativeLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layoutTable;
      TableLayout layoutTable = ViewBindings.findChildViewById(rootView, id);
      if (layoutTable == null) {
        break missingId;
      }

      id = R.id.tvAddr;
      TextView tvAddr = ViewBindings.findChildViewById(rootView, id);
      if (tvAddr == null) {
        break missingId;
      }

      id = R.id.tvAlias;
      TextView tvAlias = ViewBindings.findChildViewById(rootView, id);
      if (tvAlias == null) {
        break missingId;
      }

      id = R.id.tvAutoConnect;
      TextView tvAutoConnect = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoConnect == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The outer view is cast to RelativeLayout, matching the field type; another root class
      // raises ClassCastException.
      return new ItemFavorDeviceBinding((RelativeLayout) rootView, layoutContent, layoutTable,
          tvAddr, tvAlias, tvAutoConnect, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemFavorDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload uses a null parent, so the root's layout attributes are not turned into
    // parameters for any container and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFavorDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps root as the returned view; the explicit addView below runs only
    // on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_favor_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
