// Stand-in for the maker's UI base (cn.wandersnail.internal.uicommon), not served: a screen names its layout.
package cn.wandersnail.internal.uicommon;

public interface LayoutIdProvider {
    int getLayoutId();
}
