/*
 * Stores translation results for chat messages in a local SQLite database. It has one table for
 * text translations and one for audio translations, which also keeps the input and output file
 * paths. The nested helper creates both tables on first use and adds the audio table when
 * upgrading from schema version 1. Callers must call open() before any insert, query, update or
 * delete, because these all use the writable handle that open() sets, and close() afterwards.
 * Lookups by message ID return either a flag or a single column, with an empty string for no
 * match.
 */
package com.tencent.qcloud.tim.uikit.modules.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseUtil {

    private static final String TAG = "DatabaseUtil";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static final String DATABASE_NAME = "chat_data";
    private static final String DATABASE_TABLE = "tb_translate";
    private static final String DATABASE_TABLE_AUDIO = "tb_audio_translate";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. onUpgrade
     * acts only on the step from 1 to 2, so any other version pair runs no schema change.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String KEY_ROWID = "_id";
    public static final String KEY_MSG_ID = "msg_id";
    public static final String KEY_INPUT = "input";
    public static final String KEY_TRANSLATE_TEXT = "translate_text";
    public static final String KEY_AUDIO_INPUT_TEXT = "audio_input_text";
    public static final String KEY_AUDIO_TRANSLATE_TEXT = "audio_translate_text";
    public static final String KEY_AUDIO_INPUT_PATH = "audio_input_path";
    public static final String KEY_AUDIO_OUT_PATH = "audio_out_path";


    /**
     * Database creation sql statements
     */
    private static final String CREATE_TABLE =
        "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
            + KEY_MSG_ID + " text not null, " + KEY_INPUT + " text not null, "
            + KEY_TRANSLATE_TEXT + " text not null);";

    /**
     * Every column except _id is not null, as in the text table, so passing a null text or path to
     * insertAudio or updateAudio makes SQLite reject the row.
     */
    private static final String CREATE_TABLE_AUDIO =
            "create table " + DATABASE_TABLE_AUDIO + " (_id integer primary key autoincrement, "
                    + KEY_MSG_ID + " text not null, " + KEY_AUDIO_INPUT_TEXT + " text not null, "
                    + KEY_AUDIO_TRANSLATE_TEXT + " text not null, "+ KEY_AUDIO_INPUT_PATH + " text not null, "+
                    KEY_AUDIO_OUT_PATH + " text not null);";
    private final Context mCtx;

    /**
     * onCreate runs for a fresh database and builds both tables at the current version. onUpgrade
     * runs when a stored database has an older version number.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            Log.i(TAG, "Creating DataBase: " + CREATE_TABLE);
            db.execSQL(CREATE_TABLE);
            db.execSQL(CREATE_TABLE_AUDIO);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion );
            // version 2 adds the audio translation table
            if (oldVersion == 1 && newVersion == 2){
                db.execSQL(CREATE_TABLE_AUDIO);
            }
        }
    }

    public DatabaseUtil(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Each call builds a new helper and replaces both fields. Until the first call, mDb and
     * mDbHelper are null and every other method fails on them. Returning this allows new
     * DatabaseUtil(ctx).open().
     */
    public DatabaseUtil open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database it opened, so mDb must not be used again until open()
     * is called.
     */
    public void close() {
        mDbHelper.close();
    }

    public long insert(String msgId, String input, String translateText) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MSG_ID, msgId);
        initialValues.put(KEY_INPUT, input);
        initialValues.put(KEY_TRANSLATE_TEXT, translateText);
        // Returns the new row's _id, or -1 when SQLite rejects the insert, for example when a not
        // null column receives null.
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    public long insertAudio(String msgId, String audio_input_text, String audio_translate_text, String audio_input_path,String audio_out_path) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MSG_ID, msgId);
        initialValues.put(KEY_AUDIO_INPUT_TEXT, audio_input_text);
        initialValues.put(KEY_AUDIO_TRANSLATE_TEXT, audio_translate_text);
        initialValues.put(KEY_AUDIO_INPUT_PATH, audio_input_path);
        initialValues.put(KEY_AUDIO_OUT_PATH, audio_out_path);
        return mDb.insert(DATABASE_TABLE_AUDIO, null, initialValues);
    }

    /**
     * rowId is the autoincrement _id, not the message ID. The result is true only when a row was
     * removed, so false means no row had that _id.
     */
    public boolean delete(long rowId) {
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean deleteAll() {
        // The where clause " 1 " matches every row, and passing it instead of null makes delete
        // report how many rows it removed. The result is therefore false only when the text table
        // was already empty; the audio table is untouched.
        return mDb.delete(DATABASE_TABLE, " 1 ", null) > 0;
    }

    /**
     * Returns every text-table row in no fixed order. The caller owns the cursor and must close
     * it.
     */
    public Cursor fetchAll() {
        return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_MSG_ID,
                KEY_INPUT, KEY_TRANSLATE_TEXT}, null, null, null, null, null);
    }

    /**
     * The cursor is moved to its first row so callers can read columns at once. When no row has
     * this _id, moveToFirst returns false and column reads fail. The caller closes the cursor.
     */
    public Cursor fetch(long rowId) throws SQLException {
        Cursor c = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
                        KEY_MSG_ID, KEY_INPUT, KEY_TRANSLATE_TEXT}, KEY_ROWID + "=" + rowId, null,
                null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public boolean fetch_msg(String msg_id) throws SQLException {
        // String.valueOf turns a null msg_id into the text "null", so a null ID matches only rows
        // stored with that literal value. The cursor is closed before the method returns.
        Cursor c = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
                        KEY_MSG_ID, KEY_INPUT, KEY_TRANSLATE_TEXT}, KEY_MSG_ID + "=?",
                new String[] {String.valueOf(msg_id)},
                null, null, null, null);
        if (c != null) {
            boolean found = c.moveToFirst();
            c.close();
            return found;
        }
        return false;
    }

    /**
     * Performs the same existence check as fetch_msg, but against the audio table.
     */
    public boolean fetch_audio_msg(String msg_id) throws SQLException {
        Cursor c = mDb.query(true, DATABASE_TABLE_AUDIO, new String[] {KEY_ROWID,
                        KEY_MSG_ID, KEY_AUDIO_INPUT_TEXT, KEY_AUDIO_TRANSLATE_TEXT,KEY_AUDIO_INPUT_PATH,KEY_AUDIO_OUT_PATH}, KEY_MSG_ID + "=?",
                new String[] {String.valueOf(msg_id)},
                null, null, null, null);
        if (c != null) {
            boolean found = c.moveToFirst();
            c.close();
            return found;
        }
        return false;
    }

    /**
     * Returns translate_text from the first matching row, or "" when nothing matches. With
     * duplicate message IDs, the row that comes first is not fixed: the query has no ORDER BY, and
     * distinct does not merge rows whose _id differs.
     */
    public String fetch_translate(String msg_id) throws SQLException {
        Cursor c = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
                        KEY_MSG_ID, KEY_INPUT, KEY_TRANSLATE_TEXT}, KEY_MSG_ID + "=?",
                new String[] {String.valueOf(msg_id)},
                null, null, null, null);
        if (c != null) {
            c.moveToFirst();
            if (c.getCount() >0){
                String translate_text = c.getString(c.getColumnIndex(KEY_TRANSLATE_TEXT));

                c.close();
                return translate_text;
            }
            c.close();
        }
        return "";
    }

    /**
     * Returns the stored output path. An empty result means no row matched, which callers cannot
     * tell apart from a stored empty path.
     */
    public String fetch_translate_audio_path(String msg_id) throws SQLException {
        Cursor c = mDb.query(true, DATABASE_TABLE_AUDIO, new String[] {KEY_ROWID,
                        KEY_MSG_ID, KEY_AUDIO_INPUT_TEXT, KEY_AUDIO_TRANSLATE_TEXT,KEY_AUDIO_INPUT_PATH,KEY_AUDIO_OUT_PATH}, KEY_MSG_ID + "=?",
                new String[] {String.valueOf(msg_id)},
                null, null, null, null);
        if (c != null) {
            c.moveToFirst();
            if (c.getCount() >0){
                String out_path = c.getString(c.getColumnIndex(KEY_AUDIO_OUT_PATH));

                c.close();
                return out_path;
            }
            c.close();
        }
        return "";
    }

    public String fetch_translate_audio_translate(String msg_id) throws SQLException {
        Cursor c = mDb.query(true, DATABASE_TABLE_AUDIO, new String[] {KEY_ROWID,
                        KEY_MSG_ID, KEY_AUDIO_INPUT_TEXT, KEY_AUDIO_TRANSLATE_TEXT,KEY_AUDIO_INPUT_PATH,KEY_AUDIO_OUT_PATH}, KEY_MSG_ID + "=?",
                new String[] {String.valueOf(msg_id)},
                null, null, null, null);
        if (c != null) {
            c.moveToFirst();
            if (c.getCount() >0){
                String translate_text = c.getString(c.getColumnIndex(KEY_AUDIO_TRANSLATE_TEXT));

                c.close();
                return translate_text;
            }
            c.close();
        }
        return "";
    }

    /**
     * Rewrites all three data columns of the row with this _id and returns true when that row
     * existed.
     */
    public boolean update(int rowId, String msgId, String input, String translateText) {
        ContentValues args = new ContentValues();
        args.put(KEY_MSG_ID, msgId);
        args.put(KEY_INPUT, input);
        args.put(KEY_TRANSLATE_TEXT, translateText);
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Every column is rewritten, so callers must pass the current values for any fields they do
     * not mean to change.
     */
    public boolean updateAudio(int rowId, String msgId, String audio_input_text, String audio_translate_text,String audio_input_path,String audio_out_path) {
        ContentValues args = new ContentValues();
        args.put(KEY_MSG_ID, msgId);
        args.put(KEY_AUDIO_INPUT_TEXT, audio_input_text);
        args.put(KEY_AUDIO_TRANSLATE_TEXT, audio_translate_text);
        args.put(KEY_AUDIO_INPUT_PATH, audio_input_path);
        args.put(KEY_AUDIO_OUT_PATH, audio_out_path);
        return mDb.update(DATABASE_TABLE_AUDIO, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
}
