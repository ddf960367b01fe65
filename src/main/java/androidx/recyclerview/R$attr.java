package androidx.recyclerview;

/**
 * Holds the attribute reference through which a theme can supply the default RecyclerView style.
 */
public final class R$attr {

    /**
     * 定义定制默认 RecyclerView 样式。
     * <p>这是一个属性引用。</p>
     */
    public static final int recyclerViewStyle = 2130903806;
}
