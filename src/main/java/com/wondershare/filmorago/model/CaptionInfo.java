/*
 * Holds one caption's text, font name and size, colour and region. Only the key is fixed at
 * construction. Every other field keeps Java's default, 0 or null, until its setter runs.
 */
package com.wondershare.filmorago.model;

import android.graphics.RectF;

/**
 * One caption of a subtitle clip, addressed by its key.
 */
public class CaptionInfo {

    /**
     * Identifies the caption. CaptionAdapter finds captions by comparing this value and takes the
     * first match.
     */
    private final int key;
    private int color;
    private int fontSize;
    private String fontName;
    private String text;
    private RectF region;

    public CaptionInfo(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public RectF getRegion() {
        return region;
    }

    public void setRegion(RectF region) {
        this.region = region;
    }
}
