package androidx.recyclerview;

/**
 * Each index constant is a position in the RecyclerView array, so entries must stay in step with
 * it.
 */
public final class R$styleable {

    /**
     * Attribute IDs for RecyclerView; the first three are framework attributes, the rest are app
     * attributes.
     */
    public static final int[] RecyclerView = {0x010100c4, 0x010100eb, 0x010100f1, 0x7f0301cc, 0x7f0301cd, 0x7f0301ce, 0x7f0301cf, 0x7f0301d0, 0x7f030245, 0x7f0302ff, 0x7f030351, 0x7f03036d};

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#clipToPadding}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * @attr name android:clipToPadding
     */
    public static final int RecyclerView_android_clipToPadding = 1;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#descendantFocusability}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * @attr name android:descendantFocusability
     */
    public static final int RecyclerView_android_descendantFocusability = 2;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#orientation}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * @attr name android:orientation
     */
    public static final int RecyclerView_android_orientation = 0;

    /**
     * <p>启用快速滚动支持。</p>
     * <p>这是一个布尔值。</p>
     *
     * @attr name fastScrollEnabled
     */
    public static final int RecyclerView_fastScrollEnabled = 3;

    /**
     * <p>水平快速滚动条的可绘制滑块。</p>
     * <p>这是一个可绘制的格式。</p>
     *
     * @attr name fastScrollHorizontalThumbDrawable
     */
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

    /**
     * <p>水平快速滚动条的可绘制轨道。</p>
     * <p>这是一个可绘制的格式。</p>
     *
     * @attr name fastScrollHorizontalTrackDrawable
     */
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

    /**
     * <p>垂直快速滚动条的可绘制滑块。</p>
     * <p>这是一个可绘制的格式。</p>
     *
     * @attr name fastScrollVerticalThumbDrawable
     */
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;

    /**
     * <p>垂直快速滚动条的可绘制轨道。</p>
     * <p>这是一个可绘制的格式。</p>
     *
     * @attr name fastScrollVerticalTrackDrawable
     */
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;

    /**
     * <p>要使用的 LayoutManager。</p>
     * <p>这是一个字符串格式。</p>
     *
     * @attr name layoutManager
     */
    public static final int RecyclerView_layoutManager = 8;

    /**
     * <p>是否反向布局。</p>
     *
     * @attr name reverseLayout
     */
    public static final int RecyclerView_reverseLayout = 9;

    /**
     * <p>您选择的布局可能会支持每行多个子项。
     * 您可以在此处设置此数量。
     *
     * @attr name spanCount
     */
    public static final int RecyclerView_spanCount = 10;

    /**
     * <p>是否从末尾开始堆叠子项。</p>
     *
     * @attr name stackFromEnd
     */
    public static final int RecyclerView_stackFromEnd = 11;
}
