// Stand-in for the outside widget library's BaseListAdapter (not served here), written from the
// app's calls: a platform BaseAdapter over a list it keeps by reference, with one BaseViewHolder
// per row view.
package cn.wandersnail.widget.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> items;
    private final Map<View, BaseViewHolder<T>> holders = new WeakHashMap<>();

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getItems() {
        return items;
    }

    /** Replaces the items with the given ones and redraws. */
    public void refresh(List<T> list) {
        if (list != items) {
            items.clear();
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Creates the holder for a new row view at the given position. */
    protected abstract BaseViewHolder<T> createViewHolder(int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Held apart from the view's tag, which the app's rows use for their own data.
        BaseViewHolder<T> holder = convertView == null ? null : holders.get(convertView);
        if (holder == null) {
            holder = createViewHolder(position);
            convertView = holder.createView();
            holders.put(convertView, holder);
        }
        holder.onBind(getItem(position), position);
        return convertView;
    }
}
