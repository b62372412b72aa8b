// Stand-in for the maker's commons library (cn.wandersnail.commons.base.interfaces.IText), not served:
// something that shows as a text.
package cn.wandersnail.commons.base.interfaces;

public interface IText {
    String getText();
}
