/*
 * Pairs each attribute-ID array with index constants; reading styled attributes with an array
 * yields values in that array's order, which the constants index.
 */
package com.github.ag.floatingactionmenu;

public final class R$styleable {

    public static final int[] FabWithTitleView = { 0x7f0301b6, 0x7f0301ba, 0x7f0301c8 };

    /**
     * Only the third entry of this array has an index constant here.
     */
    public static final int FabWithTitleView_fab_title = 2;

    public static final int[] OptionsFabLayout = { 0x7f03004a, 0x7f0300c2, 0x7f0302ba, 0x7f0302bb, 0x7f03036b };

    public static final int OptionsFabLayout_background_color = 0;

    public static final int OptionsFabLayout_color = 1;

    public static final int OptionsFabLayout_options_color = 2;

    public static final int OptionsFabLayout_options_menu = 3;

    public static final int OptionsFabLayout_src = 4;
}
