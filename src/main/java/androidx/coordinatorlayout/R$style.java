/*
 * Holds the generated style resource ID for the coordinator layout widget.
 */
package androidx.coordinatorlayout;

public final class R$style {
    public static final int Widget_Support_CoordinatorLayout = 2131887130;
}
