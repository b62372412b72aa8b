/*
 * Mutable holder for peripheral-mode display and notify options. Each getter and setter reads or
 * writes one field directly, with no validation.
 */
package top.valvanix.blehelper.ui.standard.peripheral;

public final class PixelBlePeripheralModeSettings {
    private boolean autoScroll;
    /**
     * No unit or range is enforced. Any int, including zero or a negative value, is stored as
     * given.
     */
    private int notifyDelay;
    private boolean notifyRespModeLoop;
    private boolean showHex;
    private boolean simplify;

    /**
     * Defaults are hex display on, auto-scroll on and a notify delay of 500. notifyRespModeLoop
     * and simplify keep Java's default of false.
     */
    public PixelBlePeripheralModeSettings() {
        this.showHex = true;
        this.autoScroll = true;
        this.notifyDelay = 500;
    }

    public final boolean getAutoScroll() {
        return this.autoScroll;
    }

    public final int getNotifyDelay() {
        return this.notifyDelay;
    }

    public final boolean getNotifyRespModeLoop() {
        return this.notifyRespModeLoop;
    }

    public final boolean getShowHex() {
        return this.showHex;
    }

    public final boolean getSimplify() {
        return this.simplify;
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
