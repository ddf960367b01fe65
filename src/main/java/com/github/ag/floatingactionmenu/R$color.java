/*
 * Holds color resource IDs; the color values themselves are resolved through Android resources
 * when needed.
 */
package com.github.ag.floatingactionmenu;

public final class R$color {

    public static final int cardview_light_background = 0x7f050049;

    public static final int colorAccent = 0x7f05004d;

    public static final int colorPrimary = 0x7f05004e;

    public static final int colorWhiteBackground = 0x7f050050;
}
