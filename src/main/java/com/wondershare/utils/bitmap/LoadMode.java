/*
 * Ways to load a bitmap; ItemAdapter requests thumbnails with Queue.
 */
package com.wondershare.utils.bitmap;

public enum LoadMode {
    Queue
}
