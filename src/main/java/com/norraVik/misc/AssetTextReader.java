/*
 * Reads a whole asset file into one string and returns whatever was read, possibly empty, when
 * opening or reading fails.
 */
package com.norraVik.misc;

import android.content.Context;
import android.content.res.AssetManager;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class AssetTextReader {

    public String readAssetText(Context context, String fileName) {
        StringBuilder baseDate = new StringBuilder();
        BufferedReader reader = null;
        try {
            AssetManager am = context.getAssets();
            reader = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String line;
            // readLine strips line terminators and nothing is appended between lines, so an asset
            // holding "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                baseDate.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            // Runs on both the success and the failure path, so the reader is closed however the
            // loop ends.
            IoUtils.closeSilently(reader);
        }
        return baseDate.toString();
    }
}
