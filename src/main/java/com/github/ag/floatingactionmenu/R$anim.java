/*
 * Holds animation resource IDs that Android resource loading resolves into animations.
 */
package com.github.ag.floatingactionmenu;

public final class R$anim {

    public static final int enlarge = 0x7f01001e;
    public static final int fade_and_translate = 0x7f01001f;
}
