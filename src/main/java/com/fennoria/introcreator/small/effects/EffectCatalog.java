/*
 * Reads the store's catalog, a JSON object mapping each type keyword to an array of packages whose
 * items list their files. catalog() can fetch it again from the store into catalog.json in the
 * files dir, then parses that file, so calls without a fetch work from the cached copy. getGroups
 * turns one type's array into EffectGroup objects and swallows failures. getFiles searches every
 * type for one item and lets failures propagate.
 */
package com.fennoria.introcreator.small.effects;

import com.fennoria.intro.intromaker.R;
import com.fennoria.introcreator.base.WSApplication;
import com.wondershare.utils.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The effect store's catalog: the packages of each type (filter, overlay, element, caption),
 * fetched from the store whose address is the store_url setting and cached in the files dir.
 */
public class EffectCatalog {

    private static final EffectCatalog instance = new EffectCatalog();

    public static EffectCatalog getInstance() {
        return instance;
    }

    /**
     * Opens a resource of the store.
     */
    public URLConnection open(String path) throws IOException {
        // The store_url resource is used as a prefix and the path is appended with no separator
        // added.
        URLConnection connection = new URL(
                WSApplication.getInstance().getString(R.string.store_url) + path).openConnection();
        // Connecting may take up to 5 seconds and each read up to 10 seconds before a timeout
        // exception is thrown.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        return connection;
    }

    /**
     * The packages of the keyword's type; cached = false fetches the catalog from the store
     * first. Empty when there is no catalog.
     */
    public ArrayList<EffectGroup> getGroups(String keyword, boolean cached) {
        ArrayList<EffectGroup> groups = new ArrayList<>();
        try {
            // A missing keyword gives a null array and so an empty result.
            JSONArray array = catalog(!cached).optJSONArray(keyword);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject group = array.getJSONObject(i);
                JSONArray jsonItems = group.getJSONArray("items");
                List<EffectItem> items = new ArrayList<>();
                for (int j = 0; j < jsonItems.length(); j++) {
                    JSONObject item = jsonItems.getJSONObject(j);
                    items.add(new EffectItem(item.getInt("id"), item.getString("key"),
                            item.getString("title"), item.getString("path")));
                }
                groups.add(new EffectGroup(group.getInt("id"), group.getString("name"),
                        group.getInt("version"), items));
            }
        } catch (IOException | JSONException e) {
            // Groups parsed before a failure are kept, so a malformed entry truncates the list
            // rather than emptying it. A failed fetch throws before the cache is read, so in that
            // case the result is empty.
            Logger.warn("catalog", "no catalog for " + keyword + ": " + e);
        }
        return groups;
    }

    /**
     * The files that the catalog lists for the item with that id and key.
     */
    public ArrayList<EffectFile> getFiles(String itemId, String key, boolean fetch)
            throws IOException, JSONException {
        ArrayList<EffectFile> files = new ArrayList<>();
        JSONObject catalog = catalog(fetch);
        JSONArray types = catalog.names();
        // Every package of every type is searched, and the files of all matching items are
        // appended, so an id and key listed twice yield both file lists.
        for (int t = 0; types != null && t < types.length(); t++) {
            JSONArray groups = catalog.getJSONArray(types.getString(t));
            for (int i = 0; i < groups.length(); i++) {
                JSONArray items = groups.getJSONObject(i).getJSONArray("items");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    if (itemId.equals(item.getString("id")) && key.equals(item.getString("key"))) {
                        JSONArray list = item.getJSONArray("files");
                        for (int k = 0; k < list.length(); k++) {
                            JSONObject file = list.getJSONObject(k);
                            files.add(new EffectFile(file.getString("fileName"),
                                    file.getString("title")));
                        }
                    }
                }
            }
        }
        return files;
    }

    /**
     * synchronized keeps one thread's rewrite of catalog.json from interleaving with another
     * thread's read of it.
     */
    private synchronized JSONObject catalog(boolean fetch) throws IOException, JSONException {
        File cache = new File(WSApplication.getInstance().getFilesDir(), "catalog.json");
        if (fetch) {
            try (InputStream in = open("catalog").getInputStream()) {
                Files.copy(in, cache.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // With no cache yet, an empty object is returned, so lookups find nothing instead of
        // failing.
        if (!cache.exists()) {
            return new JSONObject();
        }
        return new JSONObject(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
    }
}
