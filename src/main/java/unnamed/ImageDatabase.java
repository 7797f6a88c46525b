/*
 * Wraps one writable SQLite connection, opened in the constructor and kept in db. insert writes or
 * replaces a row keyed by id, updatePosition and delete change single rows, and loadImages reads
 * every row back into AppData.selectedImages. Callers close it through the inherited close().
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * SQLite copy of the picked images, one row per ExportSettings, so that SelectImageActivity can
 * rebuild AppData.selectedImages after the process restarts. The row id is ExportSettings.id
 * (the running image counter), and pick holds selectionIndex (the pick order).
 */
public class ImageDatabase extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    /** Opens (creating if needed) the database file, ready for use. */
    public ImageDatabase(Context context) throws IOException {
        // The file is images.db at schema version 1. onUpgrade does nothing, so the schema only
        // ever comes from onCreate.
        super(context, "images.db", null, 1);
        open();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Booleans are stored as 0 or 1 integers, and id is the primary key, which lets insert
        // replace a row on a repeated id.
        db.execSQL("CREATE TABLE images (id INTEGER PRIMARY KEY, path TEXT, image_id INTEGER,"
                + " position INTEGER, pick INTEGER, is_file INTEGER, edited INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() throws IOException {
        try {
            // A SQLiteException is wrapped in an IOException, so callers deal with the
            // constructor's single checked exception.
            db = getWritableDatabase();
        } catch (SQLiteException e) {
            throw new IOException(e);
        }
    }

    /**
     * The image counter restarts at 0 with each new selection (MainActivity, CreationActivity), so
     * row id 0 drops the rows of the earlier selection first.
     */
    public void insert(ExportSettings item) {
        if (item.id == 0) {
            db.delete("images", null, null);
        }
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("path", item.filePath);
        values.put("image_id", item.imageId);
        values.put("position", item.position);
        values.put("pick", item.selectionIndex);
        values.put("is_file", item.isFile ? 1 : 0);
        values.put("edited", item.edited ? 1 : 0);
        // CONFLICT_REPLACE overwrites any row that has the same id instead of failing.
        db.insertWithOnConflict("images", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updatePosition(int id, int position, int pick) {
        // The values are passed as bind arguments, not pasted into the SQL text.
        db.execSQL("UPDATE images SET position = ?, pick = ? WHERE id = ?", new Object[] { position, pick, id });
    }

    public void delete(int id) {
        db.delete("images", "id = ?", new String[] { String.valueOf(id) });
    }

    /** Replaces AppData.selectedImages with the stored rows in pick order. */
    public void loadImages() {
        Cursor cursor = db.rawQuery("SELECT id, path, image_id, position, pick, is_file, edited"
                + " FROM images ORDER BY pick, id", null);
        try {
            AppData.selectedImages.clear();
            while (cursor.moveToNext()) {
                ExportSettings item = new ExportSettings();
                item.id = cursor.getInt(0);
                item.filePath = cursor.getString(1);
                item.imageId = cursor.getInt(2);
                item.position = cursor.getInt(3);
                item.selectionIndex = cursor.getInt(4);
                item.isFile = cursor.getInt(5) != 0;
                item.edited = cursor.getInt(6) != 0;
                AppData.selectedImages.add(item);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
    }
}
