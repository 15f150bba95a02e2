/*
 * Stand-in for the native editing engine's clip handle (the engine can't be had). It keeps the
 * clip's state in memory, through NativeInterface; nothing is rendered.
 */
package com.wondershare.jni;

import android.content.Context;

import com.wondershare.filmorago.model.CaptionStyle;

public class InterfaceClip {

    private final int videoClipId;
    private final int clipType;
    private String effectId;

    InterfaceClip(int clipType) {
        this.videoClipId = NativeInterface.nextId();
        this.clipType = clipType;
    }

    public int getVideoClipId() {
        return videoClipId;
    }

    /**
     * 1 media, 7 title, 8 subtitle, 9 overlay, 10 element.
     */
    public int getClipType() {
        return clipType;
    }

    public String getEffectId() {
        return effectId;
    }

    public void setEffectId(String effectId) {
        this.effectId = effectId;
    }

    public long getSrcDuration() {
        return NativeInterface.timeline(videoClipId).durationMs;
    }

    public void setSrcDuration(long ms) {
        NativeInterface.timeline(videoClipId).durationMs = ms;
    }

    /**
     * Gives caption key the caption style of that index.
     */
    public void addCaptionAttribute(int key, int style, Context context) {
        NativeInterface.caption(videoClipId, key).style = CaptionStyle.values()[style];
    }

    public CaptionStyle getCaptionStyle(int key) {
        return NativeInterface.caption(videoClipId, key).style;
    }

    public String getCaptionText(int key) {
        return NativeInterface.getCaptionText(videoClipId, key);
    }
}
