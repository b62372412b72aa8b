package top.valvanix.blehelper.ui.reginvite

import android.os.Bundle

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.common.activity.PixelBleBaseActivity
import top.valvanix.blehelper.util.Utils

/**
 * The invite-friends page. Opening it records, per user, that it has been shown
 * (invite_friend_page_shown + user id), the flag the main screen reads after sign-in.
 */
class InviteFriendActivity : PixelBleBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.invite_friend_activity)
        setSupportActionBar(findViewById(R.id.toolbar))
        BleApp.mmkv().encode("invite_friend_page_shown" + Utils.getLoginVO()?.userInfo?.id, true)
    }
}
