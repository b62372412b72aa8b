// Stand-in for the outside widget library's MessageDialog (not served here), written from the app's
// calls: the same chained title/message/sub-message/buttons alert as DefaultAlertDialog.
package cn.wandersnail.widget.dialog;

import android.app.Activity;

public class MessageDialog extends DefaultAlertDialog {
    public MessageDialog(Activity activity) {
        super(activity);
    }
}
