/*
 * Shows the library's PrivacyFragment under the binding's toolbar. The fragment's two jump
 * callbacks each open WebViewActivity with a page title and a URL taken from AppConfigHelper.
 */
package top.valvanix.blehelper.ui.standard.others;

import android.content.Intent;
import android.os.Bundle;

import cn.wandersnail.internal.uicommon.privacy.JumpCallback;
import cn.wandersnail.internal.uicommon.privacy.PrivacyFragment;

import top.valvanix.blehelper.R;
import top.valvanix.blehelper.databinding.PrivacyActivityBinding;
import top.valvanix.blehelper.model.AppConfigHelper;
import top.valvanix.blehelper.ui.common.activity.WebViewActivity;
import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingActivity;

import androidx.annotation.Nullable;

public final class PixelBlePrivacyActivity extends PixelBleBaseSimpleBindingActivity<PrivacyActivityBinding> {

    @Override
    public int getLayoutId() {
        return R.layout.privacy_activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the layout's toolbar the action bar, so the activity title and menu appear there.
        setSupportActionBar(getBinding().toolbar);

        PrivacyFragment fragment = new PrivacyFragment();
        // This is an anonymous inner class, so it keeps a reference to this activity and uses it
        // as the Intent context and for getString.
        fragment.setJumpCallback(new JumpCallback() {
            @Override
            public void goPolicy() {
                // Both handlers use the extra keys "title" and "url". Keep them matching what
                // WebViewActivity reads.
                Intent intent = new Intent(PixelBlePrivacyActivity.this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.privacy_policy));
                intent.putExtra("url", AppConfigHelper.INSTANCE.getPolicyUrl());
                startActivity(intent);
            }

            @Override
            public void goUseragreement() {
                Intent intent = new Intent(PixelBlePrivacyActivity.this, WebViewActivity.class);
                // This title is a fixed string literal, while goPolicy reads a string resource.
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", AppConfigHelper.INSTANCE.getUserAgreementUrl());
                startActivity(intent);
            }
        });
        // Plain commit() throws if state is already saved. That cannot happen here, because the
        // call runs during onCreate.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
