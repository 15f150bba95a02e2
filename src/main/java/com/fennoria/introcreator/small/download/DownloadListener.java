package com.fennoria.introcreator.small.download;

public interface DownloadListener {

    /**
     * name is the package's type and name; progress is a percentage of length bytes.
     */
    void onDownloadProgress(String name, int groupId, long bytes, int progress, int length);

    void onDownloadFinished(String name, int groupId, long bytes, int progress, int files);

    void onSelectionChanged(String selection);

    void onSelectionCleared(String selection);
}
