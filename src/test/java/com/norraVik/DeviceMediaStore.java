package com.norraVik;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's media store ("media" provider), as the system keeps it: the photos and videos on external storage,
 * listed by folder (bucket). A test puts files into a folder with {@link #addImage} / {@link #addVideo}.
 */
public class DeviceMediaStore extends ContentProvider {
    private static final List<File> images = new ArrayList<>();
    private static final List<File> videos = new ArrayList<>();

    /** Registers the store with the system; call once per test. */
    public static void install() {
        images.clear();
        videos.clear();
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    public static void addImage(File file) {
        images.add(file);
    }

    public static void addVideo(File file) {
        videos.add(file);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        boolean video = segments.contains("video");
        if (segments.contains("thumbnails")) {
            return new MatrixCursor(projection);
        }
        if (projection == null) {
            projection = ALL;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        List<File> files = new ArrayList<>(video ? videos : images);
        if (sortOrder != null && sortOrder.contains("DESC")) {
            files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        }
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                row[c] = column(projection[c], i + 1, f);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static final String[] ALL = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.MIME_TYPE};

    private static Object column(String name, int id, File f) {
        switch (name) {
            case MediaStore.MediaColumns._ID:
                return id;
            case MediaStore.MediaColumns.DATA:
                return f.getAbsolutePath();
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return f.getName();
            case MediaStore.MediaColumns.TITLE:
                return f.getName().replaceFirst("\\.[^.]*$", "");
            case MediaStore.MediaColumns.SIZE:
                return f.length();
            case MediaStore.MediaColumns.BUCKET_ID:
                return String.valueOf(f.getParentFile().getAbsolutePath().hashCode());
            case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME:
                return f.getParentFile().getName();
            case MediaStore.MediaColumns.DATE_ADDED:
            case MediaStore.MediaColumns.DATE_MODIFIED:
                return f.lastModified() / 1000;
            case MediaStore.MediaColumns.MIME_TYPE:
                return f.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
