/*
 * Keeps one process-wide helper for the kcnDatabase file and caches book JSON in kcnBookTable, one
 * row per bookId, found later by isbn or by bleCode. initSQLiteDatabase must run before any read
 * or save, because every method uses the helper it creates. Each save first looks for a row with
 * the same bookId, then either updates one key column or inserts a full row.
 */
package com.ixsatra.kernelCyberNorth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixsatra.kernelCyberNorth.util.LogUtil;

/**
 * 数据库操作的单例类
 *
 */
public class SqlOperation {

    private static final String TAG = "SqlOperation";
    private static SqlOperation mInstance;
    private SQLiteHelper sqLiteHelper;

    public static SqlOperation getInstance() {
        // The outer null check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building an instance.
        if (mInstance==null) {
            synchronized (SqlOperation.class) {
                if (mInstance==null) {
                    mInstance = new SqlOperation();
                }
            }
        }
        return mInstance;
    }

    public void initSQLiteDatabase(Context context) {
        // Version 1 is the number SQLiteHelper compares with the stored schema version; calling
        // this again replaces the helper.
        sqLiteHelper = new SQLiteHelper(context, "kcnDatabase", null, 1);
    }
    /**
     * 从数据库中通过isbn获取对应的json字符串
     * @param isbn
     * @return
     */
    public String getJsonByIsbn(String isbn) {
        // Empty input gives null, but a query that matches no row gives this empty string.
        String json = "";
        if (TextUtils.isEmpty(isbn)||"".equals(isbn)) {
            LogUtil.e(TAG, "isbn 是一个空的字符串");
            return null;
        }
        //打开数据库
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
        // The isbn column can hold several values joined with "/", so a substring match is used.
        // For example, a stored "111/222" matches a query for "222" through "%222%". Only the JSON
        // of the first row is read.
        Cursor cursor = db.rawQuery("select jsonStr from kcnBookTable where isbn like ? group by isbn", new String[]{"%"+isbn+"%"});
        if (cursor.moveToFirst()) {
            json = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return json;
    }

    public void saveJsonToDBByIsbn(String bookId, String isbn, String jsonStr, int version) {
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
        Cursor dataCursor = db.rawQuery("select isbn from kcnBookTable where bookId = ?",new String[]{bookId});
        // A row for this bookId exists, so only its isbn column grows, and jsonStr and version
        // keep their stored values. For example, a stored "111" plus a new "222" gives "111/222".
        // Passing the same isbn again appends it again.
        if (dataCursor.moveToFirst()) {
            String dataIsbn = "";
            String data = dataCursor.getString(0);
            if (!TextUtils.isEmpty(data)&&!"".equals(data)) {
                dataIsbn = data+"/"+isbn;
            }else {
                dataIsbn = isbn;
            }
            dataCursor.close();
            db.close();
            SQLiteDatabase db1 = sqLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("isbn", dataIsbn);
            db1.update("kcnBookTable", values, "bookId = ?", new String[]{bookId});
            db1.close();
        }else {
            SQLiteDatabase db1 = sqLiteHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("bookId", bookId);
            values.put("isbn", isbn);
            values.put("jsonStr", jsonStr);
            values.put("version", version);
            db1.insert("kcnBookTable", null, values);
            db1.close();
        }
    }

    /**
     * 从数据库中获取书本的json字符串
     * @param bleCode
     * @return
     */
    public String getJsonByBleCode(String bleCode) {
        if (TextUtils.isEmpty(bleCode)||"".equals(bleCode)) {
            LogUtil.e(TAG, "bleCode 是一个空的字符串");
            return null;
        }
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
        // Exact match on bleCode; here both empty input and a missing row give null.
        Cursor cursor = db.rawQuery("select jsonStr from kcnBookTable where bleCode = ?", new String[]{bleCode});
        if (cursor.moveToFirst()) {
            String json = cursor.getString(0);
            cursor.close();
            db.close();
            return json;
        }
        cursor.close();
        db.close();
        return null;
    }

    /**
     * 数据库写入字符串
     */
    public void saveJsonToDBByBleCode(String bookId, String bleCode, String jsonStr, int version) {
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
        Cursor isbnCursor = db.rawQuery("select isbn from kcnBookTable where bookId = ?", new String[]{bookId});
        SQLiteDatabase db1 = sqLiteHelper.getWritableDatabase();
        // When a row for this bookId exists, its bleCode is overwritten rather than joined, and
        // the stored JSON is kept.
        if (isbnCursor.moveToFirst()) {
            db1.execSQL("update kcnBookTable set bleCode = ? where bookId = ?", new Object[]{bleCode, bookId});
        }else {
            ContentValues values = new ContentValues();
            values.put("bookId", bookId);
            values.put("bleCode", bleCode);
            values.put("jsonStr", jsonStr);
            values.put("version", version);
            db1.insert("kcnBookTable", null, values);
        }

        isbnCursor.close();
        db.close();
        db1.close();
    }
}
