/*
 * Generated attribute tables for the coordinator layout: each int array lists attribute resource
 * IDs, and each named int is the position of one attribute within its array, used to read values
 * from a styled attribute set.
 */
package androidx.coordinatorlayout;

public final class R$styleable {
    public static final int[] CoordinatorLayout = {2130969277, 2130969740};
    public static final int CoordinatorLayout_keylines = 0;
    public static final int CoordinatorLayout_statusBarBackground = 1;
    /**
     * Per-child layout attributes; the seven index constants 0 through 6 must stay aligned with
     * this array's order.
     */
    public static final int[] CoordinatorLayout_Layout = {16842931, 2130969299, 2130969300, 2130969301, 2130969346, 2130969355, 2130969356};
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
    public static final int CoordinatorLayout_Layout_layout_anchor = 1;
    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    public static final int CoordinatorLayout_Layout_layout_behavior = 3;
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
    public static final int CoordinatorLayout_Layout_layout_keyline = 6;
}
