/*
 * Hosts a single PixelBleLogsManageFragment in a generic container layout and gives that fragment
 * first refusal of the back key.
 */
package top.valvanix.blehelper.ui.common.activity;

import android.os.Bundle;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.common.fragment.PixelBleLogsManageFragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PixelBleLogsManageActivity extends PixelBleBaseActivity {
    @NonNull
    private final PixelBleLogsManageFragment fragment = new PixelBleLogsManageFragment();

    @Override
    public void onBackPressed() {
        // The activity runs its default back handling only when the fragment returns false.
        if (!this.fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.log_manage);
        this.setContentView(R.layout.layout_container);
        // commitAllowingStateLoss lets the replace go through even after instance state has been
        // saved, at the risk of the transaction being lost on restore.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.container, this.fragment).commitAllowingStateLoss();
    }
}
