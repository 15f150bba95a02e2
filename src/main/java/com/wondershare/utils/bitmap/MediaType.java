/*
 * Kind of thumbnail source; ItemAdapter picks Video for video items.
 */
package com.wondershare.utils.bitmap;

public enum MediaType {
    Video, Image
}
