/*
 * Stand-in for MagicIndicator 1.7.0 (not served by Maven Central): the mark under the selected
 * title of a CommonNavigator; it is given the titles' places and follows the pager.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPositionDataProvide(List<Rect> titlePositions);
}
