/*
 * Base screen for the app's activities. On creation it can apply a theme chosen by a stored
 * setting, sends both system back and the toolbar home button to one overridable
 * handleOnBackPressed, and registers with the default EventBus until onDestroy. Subclasses may
 * call applyFullScreen to hide the system bars, and setting a toolbar turns on its up arrow.
 */
package top.valvanix.blehelper.ui.common.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.valvanix.blehelper.BleApp;
import top.valvanix.blehelper.util.Utils;

public class PixelBleBaseActivity extends AppCompatActivity {
    public void applyFullScreen() {
        // API 30 and above use the insets controller; older versions fall back to the deprecated
        // visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Lets content draw behind the bars, so hiding them leaves no reserved inset space.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            final WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            controller.hide(WindowInsetsCompat.Type.systemBars());
            // A swipe shows the bars only briefly, and they hide again.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            applyLegacyFullScreen();
        }
        // Runs after either branch on API 28+, so content can extend into short-edge display
        // cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The changed attributes take effect only once they are set back on the window.
            getWindow().setAttributes(lp);
        }
    }

    @SuppressWarnings("deprecation")
    public final void applyLegacyFullScreen() {
        // Hide flags are paired with layout flags so the layout stays the same size when the bars
        // appear or hide.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * A subclass returns false to keep the theme from its manifest.
     */
    public boolean autoApplyTheme() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(autoApplyTheme()){
            // Reads the stored "app_theme" int, which defaults to 10 when unset, and maps it to a
            // style; this comes before subclasses inflate their views.
            setTheme(Utils.INSTANCE.getAppThemeStyle(BleApp.Companion.mmkv().decodeInt("app_theme", 10)));
        }
        // Always enabled and bound to this activity's lifecycle, so every system back press
        // reaches handleOnBackPressed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                PixelBleBaseActivity.this.handleOnBackPressed();
            }
        });
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * A theme or scanner change posts ACTION_RECREATE_ACTIVITY: every open screen starts again with
     * it, from its intent and without saved state (restored fragments would not be the ones a
     * screen sets up). Posted, so that the other subscribers of the action run first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecreateActivityEvent(String action) {
        if ("top.valvanix.blehelper.ACTION_RECREATE_ACTIVITY".equals(action)) {
            getWindow().getDecorView().post(() -> {
                finish();
                startActivity(getIntent());
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before teardown stops events from reaching a destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Default finishes; an override changes both system back and the toolbar home button.
     */
    public void handleOnBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // After the home button is handled, the result still comes from super.
        if (item.getItemId() == android.R.id.home) {
            handleOnBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        final ActionBar bar = getSupportActionBar();
        if (null != bar) {
            // Any non-null toolbar gets the up arrow, which reaches onOptionsItemSelected as
            // android.R.id.home.
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
