/*
 * Screen that hosts the log management fragment in its container and lets that fragment handle
 * back presses first.
 */
package cn.wandersnail.bleutility.ui.common.activity;

import android.os.Bundle;

import cn.wandersnail.bleutility.ui.common.fragment.LogsManageFragment;

import annotations.NotNull;
import annotations.Nullable2;

import top.valvanix.blehelper.R;

public final class LogsManageActivity extends BaseActivity {
    /**
     * Created once with the activity, so back presses go to the instance that onCreate places in
     * the container.
     */
    @NotNull
    private final LogsManageFragment fragment = new LogsManageFragment();

    @Override
    public void onBackPressed() {
        // A false result means the fragment did not consume the press, so default back handling
        // runs.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable2 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.log_manage);
        setContentView(R.layout.layout_container);
        // Allows the commit even if state has been saved, at the cost of possibly losing this
        // transaction.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }
}
