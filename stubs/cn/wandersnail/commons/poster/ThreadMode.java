// Stand-in for the maker's commons library (cn.wandersnail.commons.poster.ThreadMode), not served:
// the thread an annotated callback is delivered on.
package cn.wandersnail.commons.poster;

public enum ThreadMode {
    /** The main (UI) thread. */
    MAIN
}
