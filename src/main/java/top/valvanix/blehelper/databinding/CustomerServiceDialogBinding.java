/*
 * View binding for customer_service_dialog. inflate creates the layout, and bind finds the email
 * and feedback buttons by id and wraps them with the root LinearLayout. bind fails with a
 * NullPointerException naming the first id it cannot find.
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

/**
 * Binds customer_service_dialog: copy the contact email, or open the feedback screen.
 */
public final class CustomerServiceDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnEmail;

  @NonNull
  public final TextView btnFeedback;

  private CustomerServiceDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnEmail,
      @NonNull TextView btnFeedback) {
    this.rootView = rootView;
    this.btnEmail = btnEmail;
    this.btnFeedback = btnFeedback;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerServiceDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerServiceDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.customer_service_dialog, parent, false);
    // inflate never attaches the view itself; with attachToParent true, parent must not be null or
    // addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerServiceDialogBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being searched, so after a break it names the missing view; btnEmail
    // is checked before btnFeedback.
    missingId: {
      id = R.id.btnEmail;
      TextView btnEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnEmail == null) {
        break missingId;
      }

      id = R.id.btnFeedback;
      TextView btnFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnFeedback == null) {
        break missingId;
      }

      // The views are searched under the root, and the root itself is cast to LinearLayout.
      return new CustomerServiceDialogBinding((LinearLayout) rootView, btnEmail, btnFeedback);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
