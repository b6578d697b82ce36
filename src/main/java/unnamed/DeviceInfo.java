/*
 * Keeps the scene list in one SQLite table through a lazily created shared instance.
 * initDefaultSounds seeds the presets on first run, query() and values() map rows to MainSound and
 * back, and deleteSound renumbers positions so sort_index stays 0..count-1. Every list read is
 * ordered by sort_index, so list position and sort_index agree. Seeding and deletion each run in a
 * transaction and are synchronized on the instance.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import relax.sleep.relaxation.sleepingsounds.App;
import relax.sleep.relaxation.sleepingsounds.entity.MainSound;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;

/**
 * The scene store: preset and custom scenes in one SQLite table, ordered by sort_index
 * (0..count-1, kept without gaps).
 */
public final class DeviceInfo extends SQLiteOpenHelper {
    private static final String TABLE = "scene";
    private static final String[] COLUMNS = {"_id", "name", "saved_name", "image_index", "image_path", "sort_index", "preset"};

    /** The preset scenes in list order, by their stable title (MainSound.savedName). */
    private static final String[] PRESETS = {
            "Ocean", "Forest", "Rain", "Night", "Lake", "Waterfall", "Grassland", "Underwater", "Farm", "Creek",
            "Desert", "Cave", "Fire", "Train Journey", "Air Travel", "Cafe", "Harmony", "Hope for Better", "Look Within"
    };

    private static DeviceInfo instance;

    /**
     * Synchronized so threads racing on the first call get one helper, built from the application
     * context.
     */
    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo(App.getAppContext());
        }
        return instance;
    }

    private DeviceInfo(Context context) {
        super(context, "scenes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps the ids of deleted rows from being handed out again; updates and
        // deletes find rows by _id.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, saved_name TEXT,"
                + " image_index INTEGER NOT NULL DEFAULT 0, image_path TEXT, sort_index INTEGER NOT NULL, preset INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists
    }

    /** Stores the preset scenes once and sets the "init_sounds" flag. */
    public synchronized void initDefaultSounds() {
        // Checked before any write, so later calls insert nothing; the flag is stored only after
        // the transaction ends, so if an exception escapes the loop it stays false.
        if (PrefsHelper.getBoolean("init_sounds", false)) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < PRESETS.length; i++) {
                // Name and saved_name both get the title, the cover is 0, there is no image path
                // and sort_index is i; "Fire" gets 12.
                db.insert(TABLE, null, values(new MainSound(null, PRESETS[i], PRESETS[i], 0, 0, null, i, true)));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        PrefsHelper.putBoolean("init_sounds", true);
    }

    /** All scenes in list order. */
    public List<MainSound> getSounds() {
        return query(null, null);
    }

    /** The scene at list position index, or null. */
    public MainSound getSound(int index) {
        // With unique positions this matches at most one row; an index outside 0..count-1 gives
        // null.
        List<MainSound> list = query("sort_index = ?", new String[]{String.valueOf(index)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The scenes at positions from..to (both included), in order. */
    public List<MainSound> getSoundsInRange(int from, int to) {
        // BETWEEN includes both ends, so (2, 4) returns three scenes; from greater than to returns
        // none.
        return query("sort_index BETWEEN ? AND ?", new String[]{String.valueOf(from), String.valueOf(to)});
    }

    public int getSoundCount() {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            // COUNT(*) yields one row; the 0 covers a cursor with no rows.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Adds a scene and gives it its row id. */
    public void insertSound(MainSound sound) {
        // Nothing shifts other rows here, so the order stays gapless only when the new scene's
        // index equals the current count. A failed insert returns -1, which becomes the id.
        sound.id = getWritableDatabase().insert(TABLE, null, values(sound));
    }

    /** Writes back a stored scene (name, cover, position). */
    public void saveSound(MainSound sound) {
        // An id with no matching row changes nothing.
        getWritableDatabase().update(TABLE, values(sound), "_id = ?", new String[]{String.valueOf(sound.id)});
    }

    /** Removes a scene and closes the gap it leaves in the order. */
    public synchronized void deleteSound(MainSound sound) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The shift runs before the delete because its subquery reads the deleted row's own
            // position. Deleting position 2 of 0..4 moves 3 and 4 to 2 and 3, briefly sharing 2
            // with the doomed row, and the delete leaves 0..3. An unknown id makes the subquery
            // NULL, so no row moves.
            db.execSQL("UPDATE " + TABLE + " SET sort_index = sort_index - 1 WHERE sort_index > "
                    + "(SELECT sort_index FROM " + TABLE + " WHERE _id = ?)", new Object[]{sound.id});
            db.delete(TABLE, "_id = ?", new String[]{String.valueOf(sound.id)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<MainSound> query(String selection, String[] args) {
        List<MainSound> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "sort_index");
        try {
            while (c.moveToNext()) {
                // Column indexes follow COLUMNS; the fourth constructor argument is 0 here, and
                // preset comes back from its 0/1 integer.
                list.add(new MainSound(c.getLong(0), c.getString(1), c.getString(2), 0, c.getInt(3),
                        c.getString(4), c.getInt(5), c.getInt(6) != 0));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * _id is left out, so insert lets SQLite assign it and update keeps it.
     */
    private static ContentValues values(MainSound sound) {
        ContentValues v = new ContentValues();
        v.put("name", sound.name);
        v.put("saved_name", sound.savedName);
        v.put("image_index", sound.imageIndex);
        v.put("image_path", sound.imagePath);
        v.put("sort_index", sound.getIndex());
        v.put("preset", sound.isPreset ? 1 : 0);
        return v;
    }
}
