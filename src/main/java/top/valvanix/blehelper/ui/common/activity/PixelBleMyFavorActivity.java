/*
 * Shows the favorites fragment in a plain container under the my_favor title, taking theme, back
 * handling and recreation from the base screen.
 */
package top.valvanix.blehelper.ui.common.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.ui.common.fragment.MyFavorFragment;

public final class PixelBleMyFavorActivity extends PixelBleBaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_favor);
        setContentView(R.layout.layout_container);
        // Replace keeps a single fragment in the container, and commitAllowingStateLoss does not
        // throw if state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MyFavorFragment()).commitAllowingStateLoss();
    }

}
