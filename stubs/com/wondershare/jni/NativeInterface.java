/*
 * Stand-in for the native editing engine (the engine can't be had). It keeps the clips, their
 * times, effects, volumes and captions in memory so that the app's own code runs and its results
 * can be read back; it renders nothing.
 */
package com.wondershare.jni;

import android.graphics.RectF;

import com.wondershare.filmorago.model.CaptionStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NativeInterface {

    public static final String[] FILTER_ARRAY = {
            "id1.png.fog", "id2.png.fog", "id3.png.fog", "id4.png.fog", "id5.png.fog",
            "id6.png.fog", "id7.png.fog", "id8.png.fog", "id9.png.fog", "id10.png.fog",
            "f11.png.fog", "f12.png.fog", "f13.png.fog", "f14.png.fog", "f15.png.fog"};
    public static final String[] OVERLAY_ARRAY = {
            "overlay_xmas1", "overlay_xmas2", "overlay_xmas3", "overlay_id1", "overlay_id2",
            "overlay_id3", "overlay_id4", "overlay_id5", "overlay_id6", "overlay_id7",
            "overlay_id8", "overlay_id9"};
    public static final String[] ELEMENT_ARRAY = {
            "element_xmas1", "element_xmas2", "element_xmas3", "element_id1", "element_id2",
            "element_id3", "element_id4", "element_id5"};
    public static final String[] CAPTION_ARRAY = {
            "title_id14", "title_id15", "title_id10", "title_id11", "title_id12", "title_id1",
            "title_id2", "title_id3", "title_id4", "title_id5", "title_id6", "title_id7",
            "title_id8", "title_id9", "title_id16", "title_id17"};

    static class Timeline {
        double startSeconds;
        long durationMs;
    }

    static class Caption {
        String text = "";
        int color = 0xFFFFFFFF;
        int fontSize = 24;
        String fontName = "sans-serif";
        RectF region = new RectF(0.1f, 0.8f, 0.9f, 0.95f);
        int startMs;
        int durationMs;
        CaptionStyle style = CaptionStyle.PLAIN;

        Caption copy() {
            Caption c = new Caption();
            c.color = color;
            c.fontSize = fontSize;
            c.fontName = fontName;
            c.region = new RectF(region);
            c.style = style;
            return c;
        }
    }

    private static int lastId;
    private static final Map<Integer, InterfaceClip> clips = new HashMap<>();
    private static final Map<Integer, Timeline> timelines = new HashMap<>();
    private static final Map<Integer, LinkedHashMap<Integer, Caption>> captions = new HashMap<>();
    private static final Map<Integer, Integer> volumeRates = new HashMap<>();
    private static final Map<Integer, Double> trackTimes = new HashMap<>();

    static synchronized int nextId() {
        return ++lastId;
    }

    static Timeline timeline(int id) {
        Timeline t = timelines.get(id);
        if (t == null) {
            t = new Timeline();
            timelines.put(id, t);
        }
        return t;
    }

    static Caption caption(int clipId, int key) {
        return captions.get(clipId).get(key);
    }

    /**
     * A new clip of the given type: a media clip (1) of the file at pathOrEffect, timed 3 s for an
     * image and 5 s for anything else, or a decorator with the effect pathOrEffect. A subtitle
     * clip (8) starts with one empty caption.
     */
    public static NativeClip addClip(int type, String pathOrEffect) {
        NativeClip clip = new NativeClip(type);
        if (type == 1) {
            clip.setMediaPath(pathOrEffect);
            boolean image = pathOrEffect.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)");
            clip.setResourceType(image ? "image" : "video");
            clip.setSrcDuration(image ? 3000 : 5000);
        } else {
            clip.setEffectId(pathOrEffect);
        }
        if (type == 8) {
            LinkedHashMap<Integer, Caption> map = new LinkedHashMap<>();
            map.put(1, new Caption());
            captions.put(clip.getVideoClipId(), map);
        }
        clips.put(clip.getVideoClipId(), clip);
        return clip;
    }

    public static void removeClip(InterfaceClip clip) {
        clips.remove(clip.getVideoClipId());
        timelines.remove(clip.getVideoClipId());
        captions.remove(clip.getVideoClipId());
    }

    public static void setClipVideoEffect(int clipId, String effect, boolean refresh) {
        InterfaceClip clip = clips.get(clipId);
        if (clip != null) {
            clip.setEffectId(effect);
        }
    }

    public static int getClipVolumeRate(int audioClipId) {
        Integer rate = volumeRates.get(audioClipId);
        return rate != null ? rate : 100;
    }

    public static void setClipVolumeRate(int audioClipId, int rate) {
        volumeRates.put(audioClipId, rate);
    }

    /**
     * The stand-in has no sound fades.
     */
    public static boolean isClipHaveFadeInOut(int audioClipId, boolean fadeIn) {
        return false;
    }

    public static void seek(int track, double seconds, int flag) {
        trackTimes.put(track, seconds);
    }

    public static double getCurrentTrackTime(int track) {
        Double time = trackTimes.get(track);
        return time != null ? time : 0;
    }

    public static double getClipStartTime(int clipId, boolean onTrack) {
        return timeline(clipId).startSeconds;
    }

    public static void setClipTrackPosition(int clipId, double seconds) {
        timeline(clipId).startSeconds = seconds;
    }

    public static void setClipStartTimeDurationSuitableLocation(InterfaceClip clip, long startMs,
                                                                long durationMs) {
        Timeline t = timeline(clip.getVideoClipId());
        t.startSeconds = startMs / 1000.0;
        t.durationMs = durationMs;
    }

    public static int getDefaultCaptionKey(int clipId) {
        return captions.get(clipId).keySet().iterator().next();
    }

    /**
     * Adds a caption that copies the attributes of caption number basedOnIndex (defaults for -1)
     * and returns its key.
     */
    public static int addMoreCaption(int clipId, int basedOnIndex) {
        LinkedHashMap<Integer, Caption> map = captions.get(clipId);
        int key = 1;
        for (int k : map.keySet()) {
            key = Math.max(key, k + 1);
        }
        map.put(key, basedOnIndex < 0 ? new Caption()
                : caption(clipId, getKeyOfCaptionPosition(clipId, basedOnIndex)).copy());
        return key;
    }

    public static int getCaptionCount(int clipId) {
        return captions.get(clipId).size();
    }

    public static int getKeyOfCaptionPosition(int clipId, int position) {
        List<Integer> keys = new ArrayList<>(captions.get(clipId).keySet());
        return keys.get(position);
    }

    public static String getCaptionText(int clipId, int key) {
        return caption(clipId, key).text;
    }

    public static void setCaptionText(int clipId, String text, int key) {
        caption(clipId, key).text = text;
    }

    public static int getCaptionColor(int clipId, int key) {
        return caption(clipId, key).color;
    }

    public static int getCaptionFontSize(int clipId, int key) {
        return caption(clipId, key).fontSize;
    }

    public static String getCaptionFontName(int clipId, int key) {
        return caption(clipId, key).fontName;
    }

    public static RectF getCaptionTextRegion(int clipId, int key) {
        return caption(clipId, key).region;
    }

    public static void setCaptionStartTimeAndDuration(int clipId, int startMs, int durationMs,
                                                      int key) {
        Caption caption = caption(clipId, key);
        caption.startMs = startMs;
        caption.durationMs = durationMs;
    }
}
