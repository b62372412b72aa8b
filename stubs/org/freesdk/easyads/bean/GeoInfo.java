// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, no ad is ever shown; a location the app may hand to the ad network (the app hands none).
package org.freesdk.easyads.bean;

public class GeoInfo {
}
