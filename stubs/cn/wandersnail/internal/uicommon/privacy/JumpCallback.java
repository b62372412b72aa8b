// Stand-in for the maker's privacy kit (cn.wandersnail.internal.uicommon.privacy), not served: opens the policy texts.
package cn.wandersnail.internal.uicommon.privacy;

public interface JumpCallback {
    void goPolicy();

    void goUseragreement();
}
