// Stand-in for the outside tree-list library's node (not served here), written from the app's calls:
// a row of a TreeListAdapter with its id, its parent's id (pId) and its depth (level); the adapter
// links each node to the children that name it as parent.
package cn.wandersnail.adapter.tree;

import java.util.ArrayList;
import java.util.List;

public class Node<T extends Node<T>> {
    final int id;
    final int pId;
    final int level;
    private boolean expand;
    final List<T> children = new ArrayList<>();

    public Node(int id, int pId, int level, boolean isExpand) {
        this.id = id;
        this.pId = pId;
        this.level = level;
        this.expand = isExpand;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean hasChild() {
        return !children.isEmpty();
    }
}
