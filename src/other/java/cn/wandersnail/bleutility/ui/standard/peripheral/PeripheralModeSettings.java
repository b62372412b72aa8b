/*
 * Mutable holder of peripheral-mode options, read and written through getters and setters with no
 * checks. The defaults are hex display on, auto scroll on, notify delay 500, and loop and simplify
 * off.
 */
package cn.wandersnail.bleutility.ui.standard.peripheral;

final public class PeripheralModeSettings {
    private boolean notifyRespModeLoop;
    /**
     * Starts true, so data is shown as hex until setShowHex(false) is called.
     */
    private boolean showHex = true;
    private boolean simplify;
    private boolean autoScroll = true;
    /**
     * Any int is stored unchanged, including zero or negative values, because the setter does no
     * range check.
     */
    private int notifyDelay = 500;

    public final boolean getAutoScroll() {
        return autoScroll;
    }

    public final int getNotifyDelay() {
        return notifyDelay;
    }

    public final boolean getNotifyRespModeLoop() {
        return notifyRespModeLoop;
    }

    public final boolean getShowHex() {
        return showHex;
    }

    public final boolean getSimplify() {
        return simplify;
    }

    public final void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public final void setNotifyDelay(int notifyDelay) {
        this.notifyDelay = notifyDelay;
    }

    public final void setNotifyRespModeLoop(boolean notifyRespModeLoop) {
        this.notifyRespModeLoop = notifyRespModeLoop;
    }

    public final void setShowHex(boolean showHex) {
        this.showHex = showHex;
    }

    public final void setSimplify(boolean simplify) {
        this.simplify = simplify;
    }
}
