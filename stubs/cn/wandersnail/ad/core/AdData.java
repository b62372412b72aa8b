// Stand-in for the older ad SDK (cn.wandersnail.ad.core), not served: its ad configuration, only named as a field type in the tree.
package cn.wandersnail.ad.core;

public class AdData {
}
