/*
 * Hosts a privacy screen: the activity sets up its action bar and places a PrivacyFragment in the
 * container view. The fragment gets a jump callback whose four handlers each open WebViewActivity
 * with "title" and "url" extras. Each URL is read from AppConfigHelper when the entry is tapped,
 * so it is not cached here. The SDK list and personal-info list entries are switched on before the
 * fragment is committed.
 */
package top.valvanix.blehelper.ui.others;

import android.content.Intent;
import android.os.Bundle;

import cn.wandersnail.internal.uicommon.privacy.JumpCallback;
import cn.wandersnail.internal.uicommon.privacy.PrivacyFragment;

import d3.e_2;

import top.valvanix.blehelper.databinding.PrivacyActivityBinding;
import top.valvanix.blehelper.h_2;
import top.valvanix.blehelper.model.AppConfigHelper;
import top.valvanix.blehelper.ui.PixelBleBaseSimpleBindingActivity;
import top.valvanix.blehelper.ui.common.activity.WebViewActivity;

public final class PixelBlePrivacyActivity extends PixelBleBaseSimpleBindingActivity<PrivacyActivityBinding> {

    @Override
    public int getLayoutId() {
        return h_2.h_3.privacy_activity;
    }

    @Override
    protected void onCreate(@e_2 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getBinding().o);
        PrivacyFragment fragment = new PrivacyFragment();
        // The anonymous callback keeps a reference to this activity, which each handler uses as
        // the Intent context and to start the page.
        fragment.setJumpCallback(new JumpCallback() {
            @Override
            public void goPersonalInfoCollectionList() {
                Intent intent = new Intent(PixelBlePrivacyActivity.this, WebViewActivity.class);
                intent.putExtra("title", "个人信息收集清单");
                intent.putExtra("url", AppConfigHelper.INSTANCE.getPersonalInfoCollectionListUrl());
                PixelBlePrivacyActivity.this.startActivity(intent);
            }

            @Override
            public void goPolicy() {
                Intent intent = new Intent(PixelBlePrivacyActivity.this, WebViewActivity.class);
                // Only the policy title comes from a string resource; the other three titles are
                // fixed literals.
                intent.putExtra("title", PixelBlePrivacyActivity.this.getString(h_2.k_2.privacy_policy));
                intent.putExtra("url", AppConfigHelper.INSTANCE.getPolicyUrl());
                PixelBlePrivacyActivity.this.startActivity(intent);
            }

            @Override
            public void goSdkList() {
                Intent intent = new Intent(PixelBlePrivacyActivity.this, WebViewActivity.class);
                intent.putExtra("title", "第三方SDK共享清单");
                intent.putExtra("url", AppConfigHelper.INSTANCE.getSdkListUrl());
                PixelBlePrivacyActivity.this.startActivity(intent);
            }

            @Override
            public void goUseragreement() {
                Intent intent = new Intent(PixelBlePrivacyActivity.this, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", AppConfigHelper.INSTANCE.getUserAgreementUrl());
                PixelBlePrivacyActivity.this.startActivity(intent);
            }
        });
        fragment.setShowSdkList(true);
        fragment.setShowPersonalInfoCollectionList(true);
        // On recreation the fragment manager restores the old fragment without this callback, so
        // replace swaps it for a fresh one with the callback set. The commit runs asynchronously
        // after onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .replace(h_2.g_2.container, fragment)
                .commit();
    }
}
