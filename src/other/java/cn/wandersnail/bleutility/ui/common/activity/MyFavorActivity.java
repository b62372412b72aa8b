/*
 * Screen that shows the favourites fragment under the my-favor title, using the shared container
 * layout.
 */
package cn.wandersnail.bleutility.ui.common.activity;

import android.os.Bundle;

import cn.wandersnail.bleutility.ui.common.fragment.MyFavorFragment;

import annotations.Nullable2;

import top.valvanix.blehelper.R;

public final class MyFavorActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable2 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_favor);
        setContentView(R.layout.layout_container);
        // A new fragment is created on every onCreate, replacing whatever the container held.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MyFavorFragment()).commitAllowingStateLoss();
    }
}
