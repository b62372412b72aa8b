// Stand-in for the outside tree-list library's TreeListAdapter (not served here), written from the
// app's calls: a platform BaseAdapter over a list of nodes it keeps by reference; a node is shown
// when all its ancestors are expanded, and a tap on a row with children expands or folds it.
package cn.wandersnail.adapter.tree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TreeListAdapter<T extends Node<T>> extends BaseAdapter {
    public interface Holder<T> {
        View createView();

        void onBind(T node, int itemType);
    }

    private final List<T> nodes;
    private final List<T> visibleNodes = new ArrayList<>();

    public TreeListAdapter(ListView listView, List<T> nodes) {
        this.nodes = nodes;
        buildVisibleNodes();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            int index = position - listView.getHeaderViewsCount();
            if (index >= 0 && index < visibleNodes.size()) {
                T node = visibleNodes.get(index);
                if (node.hasChild()) {
                    node.setExpand(!node.isExpand());
                    notifyDataSetChanged();
                }
            }
        });
    }

    /** Creates the holder for a new row view at the given position. */
    protected abstract Holder<T> getHolder(int position);

    private static long key(int level, int id) {
        return ((long) level << 32) | (id & 0xFFFFFFFFL);
    }

    private void buildVisibleNodes() {
        Map<Long, T> byLevelAndId = new HashMap<>();
        for (T node : nodes) {
            node.children.clear();
            byLevelAndId.put(key(node.level, node.id), node);
        }
        List<T> roots = new ArrayList<>();
        for (T node : nodes) {
            T parent = node.level > 0 ? byLevelAndId.get(key(node.level - 1, node.pId)) : null;
            if (parent != null) {
                parent.children.add(node);
            } else {
                roots.add(node);
            }
        }
        visibleNodes.clear();
        for (T root : roots) {
            addVisible(root);
        }
    }

    private void addVisible(T node) {
        visibleNodes.add(node);
        if (node.isExpand()) {
            for (T child : node.children) {
                addVisible(child);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        buildVisibleNodes();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public T getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder<T> holder;
        if (convertView == null) {
            holder = getHolder(position);
            convertView = holder.createView();
            convertView.setTag(holder);
        } else {
            holder = (Holder<T>) convertView.getTag();
        }
        holder.onBind(getItem(position), getItemViewType(position));
        return convertView;
    }
}
