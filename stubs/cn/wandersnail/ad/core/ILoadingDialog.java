// Stand-in for the older ad SDK (cn.wandersnail.ad.core), not served: the mask shown while an ad loads.
package cn.wandersnail.ad.core;

/**
 * Also the type of the ad options' loadingMask (org.freesdk.easyads.option), since the app's
 * loading dialog implements this interface.
 */
public interface ILoadingDialog {
    void show();

    void dismiss();
}
