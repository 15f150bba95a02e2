/*
 * A plain request object that the caller fills in and passes to the bitmap loader;
 * BitmapLoadListener callbacks get it back. Unset fields keep Java defaults: null path and
 * listener, false for cacheable and 0 for target size.
 */
package com.wondershare.utils.bitmap;

/**
 * One bitmap request: what to load, how large, and whom to tell when it is ready.
 */
public class BitmapInfo {

    private String path;
    private boolean cacheable;
    private int targetSize;
    private MediaType mediaType;
    private BitmapLoadListener listener;
    /**
     * Carries the list position of the cell that asked, so a shared listener can tell which cell
     * the result belongs to.
     */
    private int position;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public int getTargetSize() {
        return targetSize;
    }

    public void setTargetSize(int targetSize) {
        this.targetSize = targetSize;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public BitmapLoadListener getListener() {
        return listener;
    }

    public void setListener(BitmapLoadListener listener) {
        this.listener = listener;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
