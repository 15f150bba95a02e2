package com.wondershare.filmorago.model;

/**
 * Caption styles; index 0 is the plain style that a new caption gets.
 */
public enum CaptionStyle {
    PLAIN, SHADOW, OUTLINE;

    public static int toIndex(CaptionStyle style) {
        return style.ordinal();
    }
}
