/*
 * Wraps the dialog_broadcast_content layout with view binding, giving typed references to its
 * list, a copy label and a raw data label. Both inflate overloads inflate without attaching, add
 * the root to the parent only when asked, and then pass the root to bind. bind looks up each
 * required child in turn. It either returns a binding over all three views or throws, naming the
 * first id it could not find.
 */
package top.valvanix.blehelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.wandersnail.widget.textview.RoundTextView;

import top.valvanix.blehelper.R;

public final class DialogBroadcastContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lv;

  @NonNull
  public final TextView tvCopy;

  @NonNull
  public final RoundTextView tvRawData;

  private DialogBroadcastContentBinding(@NonNull LinearLayout rootView, @NonNull ListView lv,
      @NonNull TextView tvCopy, @NonNull RoundTextView tvRawData) {
    this.rootView = rootView;
    this.lv = lv;
    this.tvCopy = tvCopy;
    this.tvRawData = tvRawData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBroadcastContentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the result has default layout params and no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBroadcastContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the parent supply layout params while the add is
    // left to the next step.
    View root = inflater.inflate(R.layout.dialog_broadcast_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBroadcastContentBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its id into id before searching, so a break leaves id naming the missing
    // view. The checks run in the order lv, tvCopy, tvRawData and stop at the first null.
    missingId: {
      id = R.id.lv;
      ListView lv = ViewBindings.findChildViewById(rootView, id);
      if (lv == null) {
        break missingId;
      }

      id = R.id.tvCopy;
      TextView tvCopy = ViewBindings.findChildViewById(rootView, id);
      if (tvCopy == null) {
        break missingId;
      }

      id = R.id.tvRawData;
      RoundTextView tvRawData = ViewBindings.findChildViewById(rootView, id);
      if (tvRawData == null) {
        break missingId;
      }

      // Reached only when all three views were found. The cast means a root that is not a
      // LinearLayout fails here with a ClassCastException.
      return new DialogBroadcastContentBinding((LinearLayout) rootView, lv, tvCopy, tvRawData);
    }
    // If only tvCopy is missing, for example, id holds R.id.tvCopy, and the message ends with its
    // full resource name in package:id/tvCopy form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
