// Stand-in for the outside widget library's list-view holder (not served here), written from the
// app's calls: creates a row view once and binds an item to it.
package cn.wandersnail.widget.listview;

import android.view.View;

public abstract class BaseViewHolder<T> {
    public abstract View createView();

    public abstract void onBind(T item, int position);
}
