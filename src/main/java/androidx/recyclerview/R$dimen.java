/*
 * Holds integer IDs of dimension resources; the actual sizes come from resolving these IDs through
 * Android resources at runtime.
 */
package androidx.recyclerview;

public final class R$dimen {

    /**
     * 快速滚动条的厚度。
     */
    public static final int fastscroll_default_thickness = 2131099825;

    /**
     * 快速滚动条与边之间的距离。
     */
    public static final int fastscroll_margin = 2131099826;

    /**
     * 快速滚动条的最小范围。
     */
    public static final int fastscroll_minimum_range = 2131099827;
}
