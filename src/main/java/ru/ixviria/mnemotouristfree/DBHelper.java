/*
 * Gives the app its SQLite database, copied on first run from an asset file of the same name, and
 * runs all reads and edits on it. The constructor copies the asset when no readable database
 * exists at DB_PATH, then keeps one writable connection in db, which every query and edit method
 * uses, so they work only after construction and before close. getData picks the list rows for the
 * screen state the activity passes: bookmarked or favourite rows, a prefix search in one of two
 * tables, or a window of vocabulary numbers around the reading position. Bookmark and favourite
 * edits write their own tables, while the vocabulary table marks saved words by non-null
 * _id_bookmarks and _id_favorites columns.
 */
package ru.ixviria.mnemotouristfree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DBHelper extends SQLiteOpenHelper {

    public boolean needUpdate = false;
    private final Context context;

    public static final String DB_NAME = "mnemo.sqlite";
    public static final int DB_VERSION = 2;

    private static final String TBL_VOCABULARY = "vocabulary";
    public static final String TBL_VOCABULARY_ID = "_id";
    public static final String TBL_VOCABULARY_WORD = "word";
    public static final String TBL_VOCABULARY_TRANSCRIPTION = "transcription";
    public static final String TBL_VOCABULARY_TRNSLATE = "translate";
    public static final String TBL_VOCABULARY_KEY = "key";
    public static final String TBL_VOCABULARY_NUMBER = "number";
    public static final String TBL_VOCABULARY_ID_BOOKMARKS = "_id_bookmarks";
    public static final String TBL_VOCABULARY_CREATION_DATE = "creation_date";
    public static final String TBL_VOCABULARY_ID_FAVORITES = "_id_favorites";
    public static final String TBL_VOCABULARY_CREATION_DATE_FAVORITES = "creation_date_favorites";
    /**
     * Bookmarks sort oldest first by creation time, and favourites sort newest first.
     */
    private static final String ORDER_BY_BOOKMARKS = TBL_VOCABULARY_CREATION_DATE;
    private static final String ORDER_BY_FAVORITES = TBL_VOCABULARY_CREATION_DATE_FAVORITES + " DESC";

    /**
     * Searched when the filter's direction is not 1; its column names equal the vocabulary ones.
     */
    private static final String TBL_VOCABULARY_RU_EN = "tbl_vocabulary_ru_en";
    public static final String TBL_VOCABULARY_RU_EN_ID = "_id";
    public static final String TBL_VOCABULARY_RU_EN_WORD = "word";
    public static final String TBL_VOCABULARY_RU_EN_TRANSCRIPTION = "transcription";
    public static final String TBL_VOCABULARY_RU_EN_TRNSLATE = "translate";

    public static final String TBL_BOOKMARKS = "tbl_bookmarks";
    public static final String TBL_BOOKMARKS_ID = "_id";
    public static final String TBL_BOOKMARKS_CREATION_DATE = "creation_date";

    public static final String TBL_FAVORITES = "tbl_favorites";
    public static final String TBL_FAVORITES_ID = "_id";
    public static final String TBL_FAVORITES_CREATION_DATE = "creation_date";

    private static final String TBL_XFIX = "tbl_xfix";
    public static final String TBL_XFIX_NUMBER = "number";
    public static final String TBL_XFIX_TYPE = "type";
    public static final String TBL_XFIX_XFIX = "xfix";
    public static final String TBL_XFIX_MEANING = "meaning";
    public static final String TBL_XFIX_EXAMPLE = "example";

    private static final String TBL_SETTINGS = "tbl_settings";
    public int bookmark = 0;
    private static final String TBL_SETTINGS_ID = "_id";
    private static final String TBL_SETTINGS_BOOKMARK = "bookmark";


    /**
     * Static and set by every constructor from the context's database path; checkDataBase and
     * copyDataBase read it.
     */
    private static String DB_PATH;

    /**
     * The single connection all query and edit methods use; opened writable at the end of the
     * constructor and closed by close().
     */
    public SQLiteDatabase db;

    // Конструктор
    public DBHelper(Context context) {
        // onCreate and onUpgrade are empty, so schema and data come only from the copied asset,
        // and a version change alters nothing.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getPath();
        try {
            // Must run before getWritableDatabase below, so that the helper opens the copied file
            // rather than an empty one.
            createDataBase();
        } catch (IOException ioe) {
            throw new Error(context.getString(R.string.db_copy_error));
        }
        db = this.getWritableDatabase();
        db.getVersion();
    }

    public void onCreate(SQLiteDatabase db){}

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    // Создает пустую базу данных и перезаписывает ее нашей собственной базой
    private void createDataBase() throws IOException {
        // A database that already opens at DB_PATH is kept as is, so edits written to it survive
        // restarts; only a missing or unreadable file is replaced by the asset copy.
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            // Opening the helper first creates the databases directory and an empty file at
            // DB_PATH. It is closed again before the copy overwrites that file.
            this.getReadableDatabase();
            this.close();
            try {
                copyDataBase();
            } catch (IOException e) {
                String detailMessage = context.getString(R.string.db_copy_error);
                throw new Error(detailMessage);
            }
        }
    }

    // Проверяет, существует ли уже эта база, чтобы не создавать ее заново
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            // Any SQLiteException, such as for a missing file, leaves checkDB null and counts as
            // no database.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // База еще не существует
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    // Копирует базу из папки assets вместо локальной БД
    public void copyDataBase() throws IOException {
        // Overwrites the file at DB_PATH byte for byte with the asset named DB_NAME.
        String outFileName = DB_PATH;
        // Both streams are closed even when a read or write fails.
        try (InputStream myInput = context.getAssets().open(DB_NAME);
             OutputStream myOutput = new FileOutputStream(outFileName)) {
            byte[] buffer = new byte[1024];
            int length;
            // Chunks are at most 1024 bytes; read returns -1 at end of stream, which ends the
            // loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        }
    }

    public void openDataBase() throws SQLException {}

    @Override
    public synchronized void close() {
        // The held connection is closed before the helper's own, so db must not be used
        // afterwards.
        if (db != null) {
            db.close();
        }
        super.close();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public int getBookmark() {
        // Returned when tbl_settings has no rows; otherwise the first row's bookmark value is
        // returned.
        int bookmark = 1;
        Cursor c = db.query(TBL_SETTINGS, null, null, null, null, null, null);
        if (c.moveToFirst()) {
            int bookmarkColIndex = c.getColumnIndex(TBL_SETTINGS_BOOKMARK);
            bookmark = c.getInt(bookmarkColIndex);
        }
        c.close();
        return bookmark;
    }

    public int getMaxRow() {
        // Counts rows by running a full query on the vocabulary table and reading the cursor's
        // count.
        Cursor c = db.query(TBL_VOCABULARY, null, null, null, null, null, null);
        int rowCount = c.getCount();
        c.close();
        return rowCount;
    }

    public void putBookmark(int bookmark) {
        ContentValues cv = new ContentValues();
        cv.put(TBL_SETTINGS_BOOKMARK, bookmark);
        // Only the settings row with _id 1 changes; if it is missing, nothing is written and
        // getBookmark keeps returning the first row's value or 1.
        db.update(TBL_SETTINGS, cv, "_id = ?", new String[] { "1" });
    }

    public void addBookmark(int id) {
        ContentValues cv = new ContentValues();
        cv.put(TBL_BOOKMARKS_ID, id);
        // Stamps the bookmark with the current time in milliseconds, the value ORDER_BY_BOOKMARKS
        // sorts on.
        cv.put(TBL_BOOKMARKS_CREATION_DATE, System.currentTimeMillis());
        db.insert(TBL_BOOKMARKS, null, cv);
    }

    /**
     * Same as the one-argument form, but keeps a creation time in milliseconds given by the
     * caller.
     */
    public void addBookmark(int id, long creation_date) {
        ContentValues cv = new ContentValues();
        cv.put(TBL_BOOKMARKS_ID, id);
        cv.put(TBL_BOOKMARKS_CREATION_DATE, creation_date);
        db.insert(TBL_BOOKMARKS, null, cv);
    }

    public void delBookmark(int id) {
        // The id is the vocabulary _id, so the row that addBookmark stored for that word is
        // removed.
        db.delete(TBL_BOOKMARKS, TBL_BOOKMARKS_ID + " = " + id, null);
    }

    public void clearBookmarks() {
        // An empty where clause makes SQLiteDatabase.delete remove every row of the table.
        db.delete(TBL_BOOKMARKS, "", null);
    }

    public void addFavorites(int id) {
        long creation_date = System.currentTimeMillis();

        ContentValues cv = new ContentValues();
        cv.put(TBL_FAVORITES_CREATION_DATE, creation_date);
        cv.put(TBL_FAVORITES_ID, id);
        db.insert(TBL_FAVORITES, null, cv);
    }

    public void delFavorites(int id) {
        db.delete(TBL_FAVORITES, TBL_FAVORITES_ID + " = " + id, null);
    }

    public void clearFavorites() {
        db.delete(TBL_FAVORITES, "", null);
    }

    /**
     * state is one of MainActivity's state constants; bookmark is used only in the default branch
     * and searchFilter only in search state.
     */
    public Cursor getData(int state, String searchFilter, int bookmark) {
        String table = TBL_VOCABULARY;
        String whereCondition = "";
        String orderBy = null;

        if (state == MainActivity.STATE_BOOKMARKS) {
            whereCondition = TBL_VOCABULARY_ID_BOOKMARKS + " IS NOT NULL";
            orderBy = DBHelper.ORDER_BY_BOOKMARKS;
        } else if (state == MainActivity.STATE_FAVORITES) {
            whereCondition = TBL_VOCABULARY_ID_FAVORITES + " IS NOT NULL";
            orderBy = DBHelper.ORDER_BY_FAVORITES;
        } else if (state == MainActivity.STATE_SEARCH) {
            if (searchFilter != null)
                searchFilter = searchFilter.replace("'", "");

            if (searchFilter != null && !searchFilter.equals("")) {
                // Direction 1 matches vocabulary words starting with the filter or with a hyphen
                // and the filter, so "pre" finds words beginning "pre" or "-pre"; other directions
                // search the Russian-English table and also allow a leading « before the filter.
                if (MnemoUtils.getSearchDirection(searchFilter) == 1) {
                    whereCondition = TBL_VOCABULARY_WORD + " like '" + searchFilter  + "%' or "
                            + TBL_VOCABULARY_WORD + " like '-" + searchFilter + "%'";
                    orderBy = TBL_VOCABULARY_NUMBER;
                } else  {
                    table = TBL_VOCABULARY_RU_EN;
                    whereCondition = TBL_VOCABULARY_RU_EN_WORD + " like '" + searchFilter  + "%' or "
                            + TBL_VOCABULARY_RU_EN_WORD + " like '«" + searchFilter + "%'";
                    orderBy = TBL_VOCABULARY_RU_EN_WORD;
                }

            } else
                whereCondition = "0=1";
        } else {
            // Selects numbers strictly between bookmark − DB_WINDOW_WIDTH and bookmark +
            // DB_WINDOW_WIDTH; with bookmark 100 and a width of 50 that is numbers 51 to 149.
            whereCondition = TBL_VOCABULARY_NUMBER + ">" + (bookmark - MainActivity.DB_WINDOW_WIDTH) + " AND " + TBL_VOCABULARY_NUMBER + "<" + (bookmark + MainActivity.DB_WINDOW_WIDTH);
            orderBy = TBL_VOCABULARY_NUMBER;
        }

        return db.query(table, null, whereCondition, null, null, null, orderBy);
    }

    public Cursor getXFix() {
        // Returns all affix rows, grouped by type and ordered by number within each type.
        return db.query(TBL_XFIX, null, null, null, null, null, TBL_XFIX_TYPE + ", " + TBL_XFIX_NUMBER);
    }
}
