// Stand-in for the outside widget library's item-touch view holder (not served here), written from
// the app's calls: a RecyclerView holder told when it is dragged, swiped and released.
package cn.wandersnail.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseItemTouchViewHolder extends RecyclerView.ViewHolder {
    public BaseItemTouchViewHolder(View itemView) {
        super(itemView);
    }

    /** Called when a drag of this item starts. */
    public abstract void onDrag();

    /** Called when a swipe of this item starts. */
    public abstract void onSwipe();

    /** Called when the drag or swipe ends. */
    public abstract void onClear();
}
