/*
 * Stand-in for MagicIndicator 1.7.0 (net.lucode.hackware, not served by Maven Central): what a
 * MagicIndicator shows, told of the pager's moves.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();
}
