package com.evrinix.familydoctor.inquiry;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The device's media store as the host holds it: image rows (_id, _data, mime_type, date_modified) answering
 * the queries the app makes (an item Uri, or "col=? or col=?..." with an optional "col [asc|desc]" order),
 * and the media scanner call that turns a file:// camera output into a content Uri. Kept in plain lists (no SQLite).
 */
public class MediaHost extends ContentProvider {
    private static final String[] COLUMNS = {"_id", MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED};
    private final List<ContentValues> rows = new ArrayList<>();

    /** Registers the store (empty) for this test. */
    public static void install() {
        Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
    }

    /** An image file as the camera leaves it, listed with this modification time (s); its path. */
    public static String image(String name, long modified) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("JPEG " + name).getBytes("UTF-8"));
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        v.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f.getPath();
    }

    /** Writes into the file a media Uri stands for, as a camera app does with its output Uri. */
    public static void write(Uri uri, String content) throws IOException {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
             FileOutputStream out = new FileOutputStream(c.moveToFirst() ? c.getString(1) : "")) {
            out.write(content.getBytes("UTF-8"));
        }
    }

    @Override public boolean onCreate() {
        return true;
    }

    @Override public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues r : rows) {
            boolean match = selection == null;
            for (int i = 0; !match && i < args.length; i++) {
                match = args[i].equals(r.getAsString(selection.split("(?i)\\bor\\b")[i].replaceAll("[=?\\s]", "")));
            }
            if (match && (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(r.getAsString("_id")))) found.add(r);
        }
        if (order != null) {
            final String[] o = order.trim().split("\\s+");
            found.sort(Comparator.comparing((ContentValues r) -> r.getAsLong(o[0])));
            if (o.length > 1 && o[1].equalsIgnoreCase("desc")) java.util.Collections.reverse(found);
        }
        MatrixCursor c = new MatrixCursor(COLUMNS);
        for (ContentValues r : found) c.addRow(Arrays.asList(r.get(COLUMNS[0]), r.get(COLUMNS[1]), r.get(COLUMNS[2]), r.get(COLUMNS[3])));
        return c;
    }

    @Override public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues r = new ContentValues(values);
        r.put("_id", rows.size() + 1L);
        rows.add(r);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    /** The media scanner: lists a file (as the system does for a file:// camera output) and gives its content Uri. */
    @Override public Bundle call(String method, String path, Bundle extras) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, path);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        v.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
        return out;
    }

    @Override public String getType(Uri uri) { return null; }

    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
