/*
 * Caches the views of the item_characteristic layout, whose outer element is a LinearLayout, so an
 * item's buttons and text views can be reached without repeated searches. Either inflate method
 * creates the layout and defers to bind. bind looks up ten required children in a fixed order and
 * builds the holder only if every one is found. The fields never change after construction, so one
 * instance stays tied to the view tree it was bound to.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import top.valvanix.blehelper.R;

public final class ItemCharacteristicBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnRead;

  @NonNull
  public final ImageView btnSend;

  @NonNull
  public final ImageView btnToggleIndicate;

  @NonNull
  public final ImageView btnToggleNoti;

  @NonNull
  public final LinearLayout layoutValue;

  /**
   * This is a LinearLayout found by the id root somewhere below the outer view; it is a different
   * object from rootView, which getRoot returns.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvProperty;

  @NonNull
  public final TextView tvUuid;

  @NonNull
  public final TextView tvValue;

  private ItemCharacteristicBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnRead,
      @NonNull ImageView btnSend, @NonNull ImageView btnToggleIndicate,
      @NonNull ImageView btnToggleNoti, @NonNull LinearLayout layoutValue,
      @NonNull LinearLayout root, @NonNull TextView tvName, @NonNull TextView tvProperty,
      @NonNull TextView tvUuid, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.btnRead = btnRead;
    this.btnSend = btnSend;
    this.btnToggleIndicate = btnToggleIndicate;
    this.btnToggleNoti = btnToggleNoti;
    this.layoutValue = layoutValue;
    this.root = root;
    this.tvName = tvName;
    this.tvProperty = tvProperty;
    this.tvUuid = tvUuid;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCharacteristicBinding bind(@NonNull View rootView) {
    // Look up each required child view in turn; the first missing one is reported.
    int id;
    // Each failed lookup jumps out of this block; because id is reassigned just before every
    // lookup, it names the failing view when control reaches the throw.
    missingId: {
      id = R.id.btnRead;
      ImageView btnRead = ViewBindings.findChildViewById(rootView, id);
      if (btnRead == null) {
        break missingId;
      }

      id = R.id.btnSend;
      ImageView btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.btnToggleIndicate;
      ImageView btnToggleIndicate = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleIndicate == null) {
        break missingId;
      }

      id = R.id.btnToggleNoti;
      ImageView btnToggleNoti = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleNoti == null) {
        break missingId;
      }

      id = R.id.layoutValue;
      LinearLayout layoutValue = ViewBindings.findChildViewById(rootView, id);
      if (layoutValue == null) {
        break missingId;
      }

      // findChildViewById searches the children beneath rootView, so this finds a descendant with
      // id root, not the outer view itself.
      id = R.id.root;
      LinearLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvProperty;
      TextView tvProperty = ViewBindings.findChildViewById(rootView, id);
      if (tvProperty == null) {
        break missingId;
      }

      id = R.id.tvUuid;
      TextView tvUuid = ViewBindings.findChildViewById(rootView, id);
      if (tvUuid == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // The LinearLayout cast matches the outer element type; any other root type raises
      // ClassCastException here.
      return new ItemCharacteristicBinding((LinearLayout) rootView, btnRead, btnSend,
          btnToggleIndicate, btnToggleNoti, layoutValue, root, tvName, tvProperty, tvUuid, tvValue);
    }
    // getResourceName converts the numeric id into its package:type/entry name so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemCharacteristicBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout parameters are not resolved against any container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCharacteristicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the returned view as the layout root rather than the parent,
    // which bind needs; attachment happens explicitly below.
    View root = inflater.inflate(R.layout.item_characteristic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
