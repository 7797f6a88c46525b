// Stand-in for Android's media provider (authority "media", the MediaStore), which Robolectric
// lacks. It lists the image, audio and video files under external storage in an in-memory SQLite
// database and answers content://media/<external|internal>/<images|audio|video>/media[/<id>] from
// it, so projections, selections and sort orders really apply. Main code never registers it: the
// tests and the start example do, as the host would provide it.
package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] VOLUMES = {"external", "internal"};
    private static final String[] KINDS = {"images", "audio", "video"};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // One table per volume and kind, e.g. external_images. The internal ones stay empty: no
        // file here belongs to the internal volume.
        for (String volume : VOLUMES) {
            for (String kind : KINDS) {
                db.execSQL("CREATE TABLE " + volume + "_" + kind + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT, "
                        + "title TEXT, title_key TEXT, artist TEXT, album TEXT, _size INTEGER, "
                        + "date_added INTEGER, datetaken INTEGER, bucket_id INTEGER, "
                        + "bucket_display_name TEXT, width INTEGER, height INTEGER, duration INTEGER, "
                        + "is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER, "
                        + "is_music INTEGER)");
            }
        }
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        // Rescans external storage on every query, unlike Android, where the media scanner updates
        // the provider and a query only reads it.
        scan();
        if (uri.getPathSegments().size() == 4) {
            selection = DatabaseUtils.concatenateWhere("_id = ?", selection);
            selectionArgs = idArgs(uri, selectionArgs);
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Deletes the matching rows and their files, as the media provider does (ShareVideoActivity
     * removes a video only through this call).
     */
    @Override
    public synchronized int delete(Uri uri, String where, String[] whereArgs) {
        String table = table(uri);
        if (uri.getPathSegments().size() == 4) {
            where = DatabaseUtils.concatenateWhere("_id = ?", where);
            whereArgs = idArgs(uri, whereArgs);
        }
        Cursor cursor = db.query(table, new String[]{"_data"}, where, whereArgs, null, null, null);
        while (cursor.moveToNext()) {
            new File(cursor.getString(0)).delete();
        }
        cursor.close();
        return db.delete(table, where, whereArgs);
    }

    /** Opens the file of an item URI for reading. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String table = table(uri);
        Cursor cursor = db.query(table, new String[]{"_data"}, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (path == null) {
            throw new FileNotFoundException("No media item " + uri);
        }
        // The mode argument is ignored and the file always opens read-only, unlike Android's media
        // provider, which honors write modes such as "w" and "rw".
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike Android's media provider, which returns MIME types for
        // its media URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Throws, unlike Android's media provider, which adds a row and returns its URI.
        throw new UnsupportedOperationException("insert is not supported: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Throws, unlike Android's media provider, which updates the matching rows.
        throw new UnsupportedOperationException("update is not supported: " + uri);
    }

    /** The id of an item URI, then the caller's arguments. */
    private static String[] idArgs(Uri uri, String[] args) {
        String[] id = {uri.getLastPathSegment()};
        return args == null ? id : DatabaseUtils.appendSelectionArgs(id, args);
    }

    /** The table of content://media/<volume>/<kind>/media[/<id>]. */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if ((segments.size() == 3 || segments.size() == 4) && "media".equals(segments.get(2))) {
            for (String volume : VOLUMES) {
                for (String kind : KINDS) {
                    if (volume.equals(segments.get(0)) && kind.equals(segments.get(1))) {
                        return volume + "_" + kind;
                    }
                }
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * Brings the external tables up to date with the files now under external storage: rows of
     * files that are gone are dropped, new files are added, and a known file keeps its id.
     */
    private void scan() {
        List<File> files = new ArrayList<File>();
        collect(Environment.getExternalStorageDirectory(), files);
        db.beginTransaction();
        try {
            for (String kind : KINDS) {
                List<String> gone = new ArrayList<String>();
                Cursor cursor = db.query("external_" + kind, new String[]{"_data"}, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    if (!new File(cursor.getString(0)).exists()) {
                        gone.add(cursor.getString(0));
                    }
                }
                cursor.close();
                for (String path : gone) {
                    db.delete("external_" + kind, "_data = ?", new String[]{path});
                }
            }
            for (File file : files) {
                String kind = kind(file);
                if (kind != null) {
                    db.insertWithOnConflict("external_" + kind, null, row(file, kind), SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Adds the files under dir, skipping folders marked with .nomedia as the media scanner does. */
    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    private static String kind(File file) {
        String extension = extension(file);
        // Only these extensions are listed, unlike Android's media scanner, which also indexes
        // formats such as GIF, WebP and 3GP video.
        if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png")) {
            return "images";
        }
        if (extension.equals("mp3") || extension.equals("wav") || extension.equals("aac") || extension.equals("m4a")) {
            return "audio";
        }
        if (extension.equals("mp4")) {
            return "video";
        }
        return null;
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static ContentValues row(File file, String kind) {
        String name = file.getName();
        String title = name.substring(0, name.lastIndexOf('.'));
        File parent = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", title);
        values.put("title_key", title.toLowerCase(Locale.ROOT));
        values.put("_size", file.length());
        values.put("date_added", file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        // As on Android: the bucket id is the hash of the lowercased folder path.
        values.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", parent.getName());
        if (kind.equals("images")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            values.put("width", options.outWidth);
            values.put("height", options.outHeight);
        }
        // No caller reads the duration, so it is left at 0 rather than probing the file.
        values.put("duration", 0);
        values.put("is_ringtone", 0);
        values.put("is_alarm", 0);
        values.put("is_notification", 0);
        values.put("is_music", kind.equals("audio") ? 1 : 0);
        return values;
    }
}
