/*
 * Holds layout resource IDs passed to inflation to build view hierarchies.
 */
package com.github.ag.floatingactionmenu;

public final class R$layout {

    public static final int fab_options = 0x7f0b0038;

    public static final int fab_with_label = 0x7f0b0039;
}
