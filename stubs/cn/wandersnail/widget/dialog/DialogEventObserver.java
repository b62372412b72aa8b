// Stand-in for the outside widget library's dialog event observer (not served here), written from
// the app's calls: the app only listens for the dismissal.
package cn.wandersnail.widget.dialog;

public interface DialogEventObserver {
    void onDismiss();
}
