// Stand-in for MagicIndicator's IPagerTitleView (net.lucode.hackware.magicindicator, not served): one tab
// title, told when it is selected and how far a scroll has left or entered it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent);

    void onEnter(int index, int totalCount, float enterPercent);
}
