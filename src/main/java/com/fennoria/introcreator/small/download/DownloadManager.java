/*
 * Queues package downloads on one daemon thread so they run one after another, off the caller's
 * thread. Each job streams the archive from the store to a zip next to the package folder and
 * unpacks its entries into that folder. It then deletes the zip, records the package in
 * EffectStore and tells the listeners. Listener callbacks run on the worker thread, not the main
 * thread.
 */
package com.fennoria.introcreator.small.download;

import com.fennoria.introcreator.small.effects.EffectCatalog;
import com.fennoria.introcreator.small.effects.EffectGroup;
import com.fennoria.introcreator.small.effects.EffectStore;
import com.fennoria.introcreator.small.storage.EffectPaths;
import com.wondershare.utils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads effect packages from the store, one at a time, off the main thread.
 */
public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();
    /**
     * A copy-on-write list lets listeners be added or removed while the worker is iterating over
     * it.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "effect-download");
        thread.setDaemon(true);
        return thread;
    });

    public static DownloadManager getInstance() {
        return instance;
    }

    public void addListener(DownloadListener listener) {
        // Adding the same listener twice is ignored, so it receives each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Fetches the package archive, unpacks it into the package's effect folder, records it in
     * EffectStore and tells the listeners: progress, finished, then the changed selection.
     */
    public void download(final EffectGroup group, final String keyword) {
        worker.execute(() -> {
            // name, e.g. filter/Neon, is both the store path after package/ and the name passed to
            // listeners.
            String name = keyword + "/" + group.getName();
            File dir = new File(EffectPaths.getEffectDir(group.getItems().get(0).getPath(), group.getName()));
            File archive = new File(dir.getPath() + ".zip");
            long bytes = 0;
            int files = 0;
            try {
                dir.mkdirs();
                URLConnection connection = EffectCatalog.getInstance().open("package/" + name);
                int length = connection.getContentLength();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(archive)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        bytes += n;
                        for (DownloadListener listener : listeners) {
                            // Progress is a percentage of the reported length, so 4096 of 8192
                            // bytes gives 50. When the length is not positive (unknown), progress
                            // stays 0.
                            listener.onDownloadProgress(name, group.getId(), bytes,
                                    length > 0 ? (int) (bytes * 100 / length) : 0, length);
                        }
                    }
                }
                try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; files++) {
                        // Each entry is written into the folder under its entry name, replacing
                        // any existing file, and files counts the entries.
                        Files.copy(zip, new File(dir, entry.getName()).toPath(),
                                StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } catch (IOException e) {
                // On any I/O failure the job logs and stops: nothing is installed and no finished
                // or selection event is sent.
                Logger.error("download", name + " failed: " + e);
                return;
            } finally {
                // The archive is deleted whether the job succeeded or failed.
                archive.delete();
            }
            EffectStore.getInstance().install(group.getId(), keyword, group.getName(), group.getVersion());
            for (DownloadListener listener : listeners) {
                listener.onDownloadFinished(name, group.getId(), bytes, 100, files);
            }
            for (DownloadListener listener : listeners) {
                // The selection string is the keyword prefixed with 1.
                listener.onSelectionChanged("1" + keyword);
            }
        });
    }
}
