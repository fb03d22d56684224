/*
 * Contract for the click-read data layer, where each lookup reports through its own callback
 * interface. response carries the raw result string and fail an error message. dbResponse, where
 * present, carries the cached table rows plus the key that was looked up. The save methods return
 * whether a row was written.
 */
package com.selbeTix.app.read.clickread;

import com.selbeTix.app.database.table.BookDetailTable;
import com.selbeTix.app.database.table.BookInfoTable;

public interface IClickReadModel {

    void verifyBleMac();

    void getBookInfoByBleCode(String bleCode, BleCodeSelectBookCallBack callBack);      //   根据标签编码查询数据
    void getBookInfoByIsbn(String isbn, IsbnCodeSelectBookCallBack callBack);      //   根据isbn查询数据
    void getRecordAndRecommendBooks(RecordAndRecommendBooksCallBack callBack);    //   获取最近阅读的书籍和推荐的书籍

    void getBookInfoByBookId(String bookId, GetBookInfoByBookIdCallBack callBack);

    void switchLanguage(int languageId,String code,BleCodeSwitchLanguageCallBack callBack);
    void getBookInfoByBleCodeOID3(String bleCode, BleCodeSelectBookOID3CallBack callBack);      //   根据标签编码查询数据(OID3编码)

    boolean saveBookInfoToDatabase(BookInfoTable bookInfoTable);
    boolean saveBookDetailToDatabase(BookDetailTable bookDetailTable);

    interface GetBookInfoByBookIdCallBack{
        void response(String result);
        /**
         * bookDetailTable can be null here, because ClickReadModel calls this when only the info
         * row is cached.
         */
        void dbResponse(BookInfoTable bookInfoTable,BookDetailTable bookDetailTable,String bookId);
        void fail(String errorMsg);
    }

    interface BleCodeSelectBookCallBack {
        void response(String result, String bleCode);
        /**
         * ClickReadModel calls this only when both rows were found, and bleCode echoes the
         * requested code.
         */
        void dbResponse(BookInfoTable bookInfoTable,BookDetailTable bookDetailTable,String bleCode);
        void fail(String errorMsg);
    }

    /**
     * There is no dbResponse, since the OID3 lookup never reads the tables.
     */
    interface BleCodeSelectBookOID3CallBack {
        void response(String result, String bleCode);

        void fail(String errorMsg);
    }

    interface IsbnCodeSelectBookCallBack {
        void response(String result,String isbn);
        void dbResponse(BookInfoTable bookInfoTable,BookDetailTable bookDetailTable,String isbn);
        void fail(String errorMsg);
    }

    interface BleCodeSwitchLanguageCallBack{
        void response(String result);
        void fail(String errorMsg);
    }

    interface RecordAndRecommendBooksCallBack {
        void response(String result);

        void fail(String errorMsg);
    }

    interface VerifyBleMacCallBack {
        void success();
        void error();
        void fail();
    }
}
