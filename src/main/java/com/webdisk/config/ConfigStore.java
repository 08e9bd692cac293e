package com.webdisk.config;

/**
 * Keeps the last offline-file (web disk) configuration the server sent, as its JSON text.
 */
public class ConfigStore {
    private static volatile String configuration = null;

    public static void save(String json) {
        configuration = json;
    }
}
