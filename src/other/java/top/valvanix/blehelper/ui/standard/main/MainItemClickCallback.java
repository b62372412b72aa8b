/*
 * Routes list item clicks for MainActivity. Accepted clicks go to MainActivity.onMenuItemClicked
 * with the stored activity and all click arguments. Rejected clicks are passed unchanged, together
 * with this callback, to the library's a_2.a.
 */
package top.valvanix.blehelper.ui.standard.main;

import android.view.View;
import android.widget.AdapterView;

import cn.wandersnail.widget.listener.RejectableItemClickCallback;

public final class MainItemClickCallback implements RejectableItemClickCallback {

    public final MainActivity activity;

    public MainItemClickCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAccept(AdapterView adapterView, View view, int i, long j) {
        MainActivity.onMenuItemClicked(activity, adapterView, view, i, j);
    }

    @Override
    public void onReject(AdapterView adapterView, View view, int i, long j) {
        cn.wandersnail.widget.listener.a_2.a(this, adapterView, view, i, j);
    }
}
