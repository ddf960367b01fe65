/*
 * Holds view ID constants used to find the matching views in inflated layouts.
 */
package com.github.ag.floatingactionmenu;

public final class R$id {

    public static final int mega_fab = 0x7f08016a;

    public static final int mini_fab = 0x7f08016e;

    public static final int title_card = 0x7f080274;

    public static final int title_text = 0x7f080279;
}
