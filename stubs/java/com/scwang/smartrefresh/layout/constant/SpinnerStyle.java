/*
 * Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): how a header moves while the
 * content is pulled. This layout always slides the content down under a fixed header.
 */
package com.scwang.smartrefresh.layout.constant;

public class SpinnerStyle {
    public static final SpinnerStyle FixedFront = new SpinnerStyle();
}
