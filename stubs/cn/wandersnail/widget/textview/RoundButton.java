// Stand-in for the outside widget library's RoundButton (not served here), written from the app's
// uses (a Button in layouts and bindings): a solid colour background is drawn with rounded corners,
// lighter when disabled and darker when pressed.
package cn.wandersnail.widget.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class RoundButton extends AppCompatButton {
    public RoundButton(Context context) {
        this(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        RoundTextView.roundBackground(this);
    }
}
