/*
 * Records installs in the private effect_store preferences with two keys per package: keyword.id
 * holds the name and id.name holds the version. For example, filter.12 maps to Neon and 12.Neon
 * maps to 3.
 */
package com.fennoria.introcreator.small.effects;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennoria.introcreator.base.WSApplication;

/**
 * The installed effect packages and their versions.
 */
public class EffectStore {

    private static final EffectStore instance = new EffectStore();

    public static EffectStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return WSApplication.getInstance().getSharedPreferences("effect_store", Context.MODE_PRIVATE);
    }

    public void install(int id, String keyword, String name, int version) {
        prefs().edit().putString(keyword + "." + id, name).putInt(id + "." + name, version).commit();
    }

    public boolean isInstalled(int id, String keyword) {
        return prefs().contains(keyword + "." + id);
    }

    public void remove(int id, String keyword) {
        // The name must be read first because it is part of the version key, and commit writes
        // synchronously.
        String name = prefs().getString(keyword + "." + id, null);
        prefs().edit().remove(keyword + "." + id).remove(id + "." + name).commit();
    }

    public int getVersion(int id, String name) {
        // A package that was never installed reports version 0.
        return prefs().getInt(id + "." + name, 0);
    }
}
