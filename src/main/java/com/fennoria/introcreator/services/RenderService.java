/*
 * Keeps the timeline's ordered media clips, one music clip and the decorator clips, and positions
 * the media clips on track 0 of the native renderer. The static instance is set in onCreate and
 * cleared in onDestroy, so getInstance returns null outside that span. seekToClip sets
 * currentClip, the index the current-clip getters read. Delayed commands go through a Handler
 * built in onCreate on the main thread, and handleMessage rebuilds or refreshes for known message
 * codes.
 */
package com.fennoria.introcreator.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.wondershare.jni.InterfaceClip;
import com.wondershare.jni.NativeClip;
import com.wondershare.jni.NativeInterface;
import com.wondershare.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the timeline (the media clips in order, the music clip and the decorators) and drives the
 * renderer. MainActivity starts it.
 */
public class RenderService extends Service implements Handler.Callback {

    private static RenderService instance;
    private final ArrayList<NativeClip> clips = new ArrayList<>();
    private final List<InterfaceClip> decorators = new ArrayList<>();
    private final Player player = new Player();
    private NativeClip musicClip;
    private int currentClip;
    private ShowMode showMode = ShowMode.SHOW_ALL_CLIP;
    private boolean editing;
    private Handler handler;

    /**
     * The preview player.
     */
    public static class Player {
        /**
         * Set from outside and consumed by refreshPreview, so setting it once yields one frame
         * refresh.
         */
        private boolean needsRefresh;

        public void setNeedsRefresh(boolean needsRefresh) {
            this.needsRefresh = needsRefresh;
        }
    }

    public static RenderService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(this);
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Adds a picked file: audio (by its MIME type) becomes the music clip, replacing the last one;
     * anything else is appended to the timeline.
     */
    public void addClip(String path, String type) {
        NativeClip clip = NativeInterface.addClip(1, path);
        // The music clip is kept apart from clips, so rebuildTimeline never positions it. Any
        // earlier music clip is removed on the native side before it is replaced.
        if (type != null && type.startsWith("audio")) {
            if (musicClip != null) {
                NativeInterface.removeClip(musicClip);
            }
            musicClip = clip;
            return;
        }
        clips.add(clip);
        // Only clip positions are updated here; no frame is refreshed.
        rebuildTimeline(false);
    }

    public void moveClip(int from, int to) {
        // Removing first shifts the later indices, so [A, B, C] with from 0 and to 2 becomes [B,
        // C, A]. An index outside the list throws, and the timeline is not rebuilt here.
        clips.add(to, clips.remove(from));
    }

    public ArrayList<NativeClip> getNativeClips() {
        // Returns the live list itself, so a caller's changes alter the timeline order.
        return clips;
    }

    public NativeClip getClip(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    public int getClipCount() {
        return clips.size();
    }

    public NativeClip getMusicClip() {
        return musicClip;
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /**
     * Makes clip pos the current clip and seeks track 0 to its start plus offset milliseconds.
     */
    public void seekToClip(int pos, int offset) {
        NativeClip clip = getClip(pos);
        if (clip == null) {
            return;
        }
        currentClip = pos;
        // Start times are in seconds and offset is in milliseconds, so start 12.5 with offset 1500
        // seeks to 14.0. An invalid pos leaves currentClip and the play position unchanged.
        NativeInterface.seek(0, NativeInterface.getClipStartTime(clip.getVideoClipId(), true)
                + offset / 1000.0, 0);
    }

    public double getCurrentClipStartTime() {
        NativeClip clip = getClip(currentClip);
        return clip == null ? 0 : NativeInterface.getClipStartTime(clip.getVideoClipId(), true);
    }

    public double getCurrentClipDuration() {
        NativeClip clip = getClip(currentClip);
        return clip == null ? 0 : clip.getSrcDuration() / 1000.0;
    }

    /**
     * Lays the media clips end to end on track 0.
     */
    public void rebuildTimeline(boolean refresh) {
        // Each clip starts where the previous one ends: source durations of 3000, 4500 and 2000 ms
        // put the clips at 0, 3.0 and 7.5 seconds.
        double start = 0;
        for (NativeClip clip : clips) {
            NativeInterface.setClipTrackPosition(clip.getVideoClipId(), start);
            start += clip.getSrcDuration() / 1000.0;
        }
        if (refresh) {
            refreshFrame();
        }
    }

    public void addDecorator(InterfaceClip clip) {
        decorators.add(clip);
    }

    public void refreshFrame() {
        Logger.debug("render", "frame at " + NativeInterface.getCurrentTrackTime(0) + "s, mode "
                + showMode + ", editing " + editing + ", decorators " + decorators.size());
    }

    public void refreshPreview() {
        if (player.needsRefresh) {
            player.needsRefresh = false;
            refreshFrame();
        }
    }

    public Player getPlayer() {
        return player;
    }

    public void sendCommand(int what, long delayMs) {
        handler.sendEmptyMessageDelayed(what, delayMs);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40983:
                // the clip order is confirmed
                rebuildTimeline(true);
                break;
            case 40974:
                // a caption was added
                refreshFrame();
                break;
        }
        // Every message is reported as handled, including codes with no case.
        return true;
    }
}
