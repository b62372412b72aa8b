// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, no ad is ever shown; options of a splash ad.
package org.freesdk.easyads.option

import org.freesdk.easyads.SimpleAdListener

class SplashAdOption {
    /**
     * Height of the ad area in pixels.
     */
    var height = 0

    /**
     * Called once the splash is over; adReady tells whether an ad was shown.
     */
    var onFinish: ((adReady: Boolean) -> Unit)? = null
    var listener: SimpleAdListener? = null
}
