/*
 * Stand-in for MagicIndicator 1.7.0 (not served by Maven Central): a tab title of a
 * CommonNavigator, told when its page is selected or left.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
