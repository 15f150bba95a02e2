/*
 * Holds one package parsed by EffectCatalog.getGroups. DownloadManager uses its name for the
 * folder and archive, its first item's path for the type folder, and its id and version for
 * EffectStore.
 */
package com.fennoria.introcreator.small.effects;

import java.util.List;

/**
 * An effect package in the store's catalog.
 */
public class EffectGroup {

    private final int id;
    private final String name;
    private final int version;
    private final List<EffectItem> items;

    public EffectGroup(int id, String name, int version, List<EffectItem> items) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.items = items;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public List<EffectItem> getItems() {
        return items;
    }
}
