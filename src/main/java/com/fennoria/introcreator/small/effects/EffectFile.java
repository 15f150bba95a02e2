package com.fennoria.introcreator.small.effects;

/**
 * A file of an effect package, as the catalog lists it.
 */
public class EffectFile {

    private final String fileName;
    private final String title;

    public EffectFile(String fileName, String title) {
        this.fileName = fileName;
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }
}
