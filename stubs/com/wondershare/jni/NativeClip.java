/*
 * Stand-in for the native editing engine's media clip (the engine can't be had): the clip's media,
 * its attached clips and its sound settings, kept in memory. Nothing is rendered.
 */
package com.wondershare.jni;

import java.util.ArrayList;
import java.util.List;

public class NativeClip extends InterfaceClip {

    public NativeClip mBackupClip;
    private String mediaPath;
    private final int audioClipId = NativeInterface.nextId();
    private String resourceType;
    private NativeClip attachOverlayClip;
    private NativeClip attachSubClip;
    private final List<InterfaceClip> decorators = new ArrayList<>();
    private boolean soundFadeIn;
    private boolean soundFadeOut;
    private int clipVolume = 100;
    private int musicVolume = 100;
    private NativeClip currentMusicClip;

    public NativeClip() {
        super(1);
    }

    NativeClip(int clipType) {
        super(clipType);
    }

    public String getMediaPath() {
        return mediaPath;
    }

    void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public int getAudioClipId() {
        return audioClipId;
    }

    /**
     * "video" or "image".
     */
    public String getResourceType() {
        return resourceType;
    }

    void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public NativeClip getAttachOverlayClip() {
        return attachOverlayClip;
    }

    public void setAttachOverlayClip(NativeClip clip) {
        this.attachOverlayClip = clip;
    }

    public NativeClip getAttachSubClip() {
        return attachSubClip;
    }

    public void setAttachSubClip(NativeClip clip) {
        this.attachSubClip = clip;
    }

    public void addDecoratorClip(InterfaceClip clip) {
        decorators.add(clip);
    }

    public void removeDecorator(int clipType) {
        decorators.remove(getDecorator(clipType));
    }

    private InterfaceClip getDecorator(int clipType) {
        for (InterfaceClip clip : decorators) {
            if (clip.getClipType() == clipType) {
                return clip;
            }
        }
        return null;
    }

    public InterfaceClip getAttachCaptionClip() {
        return getDecorator(7);
    }

    public InterfaceClip getAttachSubTitleClip() {
        return getDecorator(8);
    }

    public void setSoundFadeIn(boolean fadeIn) {
        this.soundFadeIn = fadeIn;
    }

    public void setSoundFadeOut(boolean fadeOut) {
        this.soundFadeOut = fadeOut;
    }

    public void setClipVolume(int volume) {
        this.clipVolume = volume;
    }

    public void setMusicVolume(int volume) {
        this.musicVolume = volume;
    }

    public void setCurrentMusicClip(NativeClip clip) {
        this.currentMusicClip = clip;
    }

    /**
     * Copies this clip's state into the given clip.
     */
    public void backup(NativeClip into) {
        copyState(this, into);
    }

    /**
     * Takes the state saved by backup back and applies it to the engine at the given start time.
     */
    public void restore(NativeClip from, double startTime) {
        copyState(from, this);
        NativeInterface.setClipVideoEffect(getVideoClipId(), getEffectId(), false);
        NativeInterface.setClipVolumeRate(audioClipId, clipVolume);
        NativeInterface.setClipTrackPosition(getVideoClipId(), startTime);
    }

    private static void copyState(NativeClip from, NativeClip to) {
        to.setEffectId(from.getEffectId());
        to.mediaPath = from.mediaPath;
        to.resourceType = from.resourceType;
        to.attachOverlayClip = from.attachOverlayClip;
        to.attachSubClip = from.attachSubClip;
        to.decorators.clear();
        to.decorators.addAll(from.decorators);
        to.soundFadeIn = from.soundFadeIn;
        to.soundFadeOut = from.soundFadeOut;
        to.clipVolume = from.clipVolume;
        to.musicVolume = from.musicVolume;
        to.currentMusicClip = from.currentMusicClip;
    }
}
