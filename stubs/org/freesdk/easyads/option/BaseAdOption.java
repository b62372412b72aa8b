// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, no ad is ever shown; what the options of every ad kind have.
package org.freesdk.easyads.option;

import org.freesdk.easyads.SimpleAdListener;

public abstract class BaseAdOption {
    private SimpleAdListener listener;
    private boolean loadOnly;

    public SimpleAdListener getListener() {
        return listener;
    }

    public void setListener(SimpleAdListener listener) {
        this.listener = listener;
    }

    /**
     * Load the ad without showing it (the caller shows it later).
     */
    public boolean isLoadOnly() {
        return loadOnly;
    }

    /**
     * Same as isLoadOnly, for callers that read it as loadOnly.
     */
    public boolean getLoadOnly() {
        return loadOnly;
    }

    public void setLoadOnly(boolean loadOnly) {
        this.loadOnly = loadOnly;
    }
}
