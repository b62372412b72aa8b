/*
 * Wraps the dialog_custom_ad layout with view binding, giving typed references to an image, a
 * close icon and a title label. Both inflate overloads inflate without attaching, optionally add
 * the root to the parent, and then call bind. bind checks the three children in a fixed order. It
 * either builds the binding or throws a NullPointerException naming the first id it could not
 * find.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import top.valvanix.blehelper.R;

public final class DialogCustomAdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView title;

  private DialogCustomAdBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
      @NonNull ImageView closeIcon, @NonNull TextView title) {
    this.rootView = rootView;
    this.image = image;
    this.closeIcon = closeIcon;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomAdBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the result unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies layout params; adding the root is done separately so
    // attachToParent alone decides it.
    View root = inflater.inflate(R.layout.dialog_custom_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomAdBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Field names differ from the ids: image is read from iv, closeIcon from ivClose and title
      // from tvTitle. The checks run in that order and stop at the first missing view.
      id = R.id.iv;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Runs only once all three lookups succeed; the root must be a ConstraintLayout for the cast
      // to pass.
      return new DialogCustomAdBinding((ConstraintLayout) rootView, image, closeIcon, title);
    }
    // If ivClose is missing, for example, id was last set to R.id.ivClose, so the message names
    // that id's full resource name rather than tvTitle's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
