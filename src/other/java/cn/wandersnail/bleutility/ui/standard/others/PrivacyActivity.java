/*
 * Privacy screen that puts the binding's toolbar in the action bar and hosts a PrivacyFragment in
 * the container. The fragment's JumpCallback is how it asks for linked pages: each method starts
 * WebViewActivity with a title and a url extra. The privacy policy title comes from a string
 * resource and its URL from AppConfigHelper.INSTANCE.getPolicyUrl(). The user agreement uses a
 * literal title and getUserAgreementUrl().
 */
package cn.wandersnail.bleutility.ui.standard.others;

import android.content.Intent;
import android.os.Bundle;

import cn.wandersnail.bleutility.databinding.PrivacyActivityBinding;
import cn.wandersnail.bleutility.model.AppConfigHelper;
import cn.wandersnail.bleutility.ui.common.activity.WebViewActivity;
import cn.wandersnail.bleutility.ui.standard.BaseSimpleBindingActivity;
import cn.wandersnail.internal.uicommon.privacy.JumpCallback;
import cn.wandersnail.internal.uicommon.privacy.PrivacyFragment;

import annotations.Nullable2;

import top.valvanix.blehelper.R;

/**
 * 隐私政策
 */
public final class PrivacyActivity extends BaseSimpleBindingActivity<PrivacyActivityBinding> {
    @Override
    public int getLayoutId() {
        return R.layout.privacy_activity;
    }

    @Override
    protected void onCreate(@Nullable2 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getBinding().toolbar);
        PrivacyFragment fragment = new PrivacyFragment();
        // The callback must be set before the fragment is committed, so the fragment can call it
        // once it is shown.
        fragment.setJumpCallback(new JumpCallback() {
            @Override
            public void goPolicy() {
                Intent intent = new Intent(PrivacyActivity.this, WebViewActivity.class);
                // WebViewActivity reads the extras under the keys title and url, so both keys must
                // match what it expects.
                intent.putExtra("title", getString(R.string.privacy_policy));
                intent.putExtra("url", AppConfigHelper.INSTANCE.getPolicyUrl());
                startActivity(intent);
            }

            @Override
            public void goUseragreement() {
                Intent intent = new Intent(PrivacyActivity.this, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", AppConfigHelper.INSTANCE.getUserAgreementUrl());
                startActivity(intent);
            }
        });
        // Plain commit is used here, and it runs in onCreate, before instance state is saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
