/*
 * One entry of a package's items array, built by EffectCatalog.getGroups from its id, key, title
 * and path fields; every field is final and set once.
 */
package com.fennoria.introcreator.small.effects;

/**
 * An item of an effect package in the store's catalog.
 */
public class EffectItem {

    private final int id;
    private final String key;
    private final String title;
    private final String path;

    public EffectItem(int id, String key, String title, String path) {
        this.id = id;
        this.key = key;
        this.title = title;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
