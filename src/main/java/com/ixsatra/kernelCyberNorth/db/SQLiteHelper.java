/*
 * Creates the three book tables of the app's local SQLite database the first time the database
 * file is opened, through the SQLiteOpenHelper callbacks.
 */
package com.ixsatra.kernelCyberNorth.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 自定义的SQLiteOpenHelper
 */
public class SQLiteHelper extends SQLiteOpenHelper{

    private static final String TAG = "SQLiteHelper";

    //书表 创建bookInfo表
    private static final String CREATE_BOOK_INFO = "create table kcnBookInfo (id integer primary key autoincrement, bookId text(20)," +
            "bleCode text(20),isbn text(20),version int(10))";
    //书详细信息表 创建bookDetail表
    private static final String CREATE_BOOK_DETAIL = "create table kcnBookDetail (id integer primary key autoincrement, codeAudio text(255)" +
            ",image text(255),bookId text(20),bookName text(255),introduction text(255),arr_code text, course_status int(2),version int(10))";
    //书缓存表
    private static final String CREATE_BOOK_TABLE = "create table kcnBookTable (id integer primary key autoincrement, bookId text(20)" +
            ",bleCode text(20),isbn text(20),jsonStr text,version int(10))";


    /**
     * 父类维护一个数据库，
     */
    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        // The parent class opens the file lazily, on the first getReadableDatabase or
        // getWritableDatabase call, and compares the stored schema version with version to choose
        // between onCreate and onUpgrade.
        super(context, name, cursorFactory, version);
    }
    /**
     * 第一次创建数据库的时候用到
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file does not exist yet; SQLite ignores the lengths in
        // text(20) and int(10), so they do not limit the stored values.
        sqLiteDatabase.execSQL(CREATE_BOOK_INFO);
        sqLiteDatabase.execSQL(CREATE_BOOK_DETAIL);
        sqLiteDatabase.execSQL(CREATE_BOOK_TABLE);
    }
    /**
     * 升级数据库的时候用到，必须修改版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // TODO: 数据库升级的时候进行相关操作
    }
}
