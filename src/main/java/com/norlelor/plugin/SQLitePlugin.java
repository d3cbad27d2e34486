/*
 * Wraps one Android SQLiteDatabase handle for calls coming from Unity. The public _SQLitePlugin_
 * methods forward to package-private open, close, execute and row-query methods, and all of them
 * work on the single mDb field. _SQLitePlugin_Init must run first, because it fills the static
 * dbpath folder that openDB uses whenever no directory is passed. Statements run through
 * excuteQuery report 0 or -1, while excuteRowQuery flattens each result row into a pipe-separated
 * string and returns the rows in a Data object.
 */
package com.norlelor.plugin;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class SQLitePlugin {
    public final static String STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public final static String DATABASE_FILE_PATH = "Android/data/com.selterix.dag.en";
    private SQLiteDatabase mDb;
    /**
     * Static, so every instance shares the folder set by the last initialize call; it stays null
     * until then.
     */
    public static File dbpath;

    /**
     * Builds the folder from external storage plus the fixed relative path and creates any missing
     * parent directories, so a later openDB(name) can open or create its file there.
     */
    public static void initialize(Context context, String objname) {
        dbpath = new File(STORAGE_PATH + File.separator + DATABASE_FILE_PATH + File.separator + "DB");
        if (!dbpath.exists()) {
            dbpath.mkdirs();
        }
    }


    public void destroy() {
        closeDB();
    }

    boolean openDB(String name) {
        return openDB(name, null);
    }

    /**
     * A null path falls back to dbpath. Only a closed plugin opens; if mDb is already set, result
     * stays false and the existing handle is closed by the check below.
     */
    boolean openDB(String name, String path) {
        boolean result = false;
        if (path == null) {
            path = dbpath.getAbsolutePath();
        }
        if (mDb == null) {
            try {
                mDb = SQLiteDatabase.openDatabase(path + File.separator + name, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteException e) {
                // A failed read-write open, for example on a missing file, retries with
                // openOrCreateDatabase, which creates the file at the same path.
                mDb = SQLiteDatabase.openOrCreateDatabase(path + File.separator + name, null);
                Log.e("GALA_TAG", "error -- " + e.getMessage(), e);
            }
            if (mDb != null) {
                result = true;
            }
        }
        if (!result) {
            closeDB();
        }
        return result;
    }

    void closeDB() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }

    /**
     * Returns 0 when the statement ran, and -1 when no database is open or execSQL threw.
     */
    int excuteQuery(String query) {
        int result = -1;
        if (mDb != null) {
            result = 0;
            try {
                mDb.execSQL(query);
            } catch (SQLException sqle) {
                result = -1;
                Log.e("SQLite", "It's Error in SQL in exe -- " + sqle.getMessage(), sqle);
            }
        }
        return result;
    }

    /**
     * Each row becomes "firstColumnAsInt|col1|col2...". Integer and string cells are written out,
     * and cells of any other type leave an empty slot between the pipes.
     */
    Data excuteRowQuery(String query) {
        boolean result = false;
        int nCountRows = 0;
        int nCursorIndex = -1;
        Cursor c = null;
        String[] strResult = new String[1];
        int column_count = 0;
        if (mDb != null) {
            nCursorIndex = 0;
            try {
                c = mDb.rawQuery(query, null); // query 실행
                column_count = c.getColumnCount();
                c.moveToFirst(); //커서 처음으로 이동
            } catch (SQLException sqle) {
                nCursorIndex = -1;
                Log.e("SQLite", "It's Error in SQL in raw");
            }
        }

        // The loop runs only after a successful rawQuery; a missing database or a failed query
        // leaves nCursorIndex at -1 and skips it.
        while (nCursorIndex == 0) {
            if (c.getCount() != 0) { // 모든 데이터를 확인 하기 위해 반복 구분

                result = true;
                String strRow = String.valueOf(c.getInt(0));    /// 데이터 분리의 시작 테이블 row_index;

                for (int i = 1; i < column_count; i++) {
                    strRow += "|";

                    if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) { //결과가 있는 column만 대입
                        strRow += String.valueOf(c.getInt(i));
                    }

                    if (c.getType(i) == Cursor.FIELD_TYPE_STRING) { //결과가 있는 column만 대입
                        strRow += c.getString(i);
                    }
                    Log.d("GALA_TAG", "rowString = " + strRow);
                }

                // strResult always keeps one empty slot at its end: the row fills that slot, then
                // the array grows by one. Two rows give ["1|a", "2|b", null], with nCountRows 2.
                String[] strTemp = new String[strResult.length + 1];
                strResult[strResult.length - 1] = strRow;
                System.arraycopy(strResult, 0, strTemp, 0, strResult.length);
                strResult = new String[strTemp.length];
                strResult = strTemp;  //각 row 대입
                nCountRows++;
            }
            // On an empty cursor, moveToNext lands after the end at once, so the loop ends with
            // result false.
            c.moveToNext(); //커서 이동
            if (c.isAfterLast()) //커서가 끝인지 확인
                nCursorIndex = -1;
        }
        if (c != null) {
            c.close();
        }
        // The row count, not the column count, is what goes into Data.
        final int columCount = nCountRows;
        final String[] resultRows = strResult;
        Data data = new Data(resultRows, columCount, result);
        return data;
    }

    public void _SQLitePlugin_Init(String _gameObjectName) {
        initialize(UnityPlayer.currentActivity.getApplicationContext(), _gameObjectName);
    }

    public void _SQLitePlugin_Destroy() {
        destroy();
    }

    public boolean _SQLitePlugin_OpenDB(String name) {
        return openDB(name);
    }

    public boolean _SQLitePlugin_OpenDBWithDirectory(String name, String path) {
        return openDB(name, path);
    }

    public void _SQLitePlugin_CloseDB() {
        closeDB();
    }

    public int _SQLitePlugin_ExecuteQuery(String query) {
        return excuteQuery(query);
    }

    public Data _SQLitePlugin_ExecuteRowQuery(String query) {
        return excuteRowQuery(query);

    }
}
