/*
 * RenderService keeps one value and writes it into each frame log line.
 */
package com.fennoria.introcreator.services;

public enum ShowMode {
    SHOW_ALL_CLIP, SHOW_ONE_CLIP
}
