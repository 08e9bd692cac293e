/*
 * Loads the system partition's build.prop into a Properties object once, through the load factory,
 * and answers lookups from that copy with a caller-supplied default; a missing or unreadable file
 * makes load throw IOException.
 */
package com.norraVik.misc;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

// 直接读取rom的build.prop属性文件，返回相关属性
public class BuildProp {
    private final Properties props = new Properties();

    private BuildProp() throws IOException {
        FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            props.load(in);
        } finally {
            in.close();
        }
    }

    public String getProperty(String name, String defaultValue) {
        return props.getProperty(name, defaultValue);
    }

    public static BuildProp load() throws IOException {
        return new BuildProp();
    }

}
