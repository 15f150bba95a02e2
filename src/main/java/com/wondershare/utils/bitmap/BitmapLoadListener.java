/*
 * Callbacks for a bitmap request; each receives the BitmapInfo that asked.
 */
package com.wondershare.utils.bitmap;

public interface BitmapLoadListener {

    void onBitmapLoad(BitmapInfo info);

    void onLoadFail(BitmapInfo info);
}
