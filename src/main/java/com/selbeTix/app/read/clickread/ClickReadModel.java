/*
 * Serves book data to the click-read presenter through callbacks. A lookup that hits the tables
 * calls dbResponse at once, before the method returns. A network answer comes later, through
 * response or fail on an ApiCallback. The record/recommend, language and OID3 calls never touch
 * the tables. The two save methods are upserts keyed on bookId and lock on the model instance.
 */
package com.selbeTix.app.read.clickread;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.database.table.BookDetailTable;
import com.selbeTix.app.database.table.BookInfoTable;
import com.selbeTix.app.http.HttpByteToString;
import com.selbeTix.app.http.HttpsApiClient_selbetix;
import com.selbeTix.app.utils.LogUtil;

import org.litepal.LitePal;

/**
 * Book lookups check the local LitePal tables first and go to the network only when the rows
 * they need are missing (see each method); the save methods write those same tables.
 */
public class ClickReadModel implements IClickReadModel {

    private static final String TAG = "ClickReadModel";

    @Override
    public void verifyBleMac() {

    }

    /**
     * A cache hit needs both rows: a BookInfoTable row for the ble code and a BookDetailTable row
     * for its bookId, and only then is dbResponse called. A miss on either row sends the query to
     * the network, and response gets the raw result string along with the same bleCode.
     */
    @Override
    public void getBookInfoByBleCode(final String bleCode, final BleCodeSelectBookCallBack callBack) {
        LogUtil.d(TAG, "get book info and detail by ble code from database.");
        BookInfoTable bookInfoTable = LitePal.where("bleCode = ?", bleCode).findFirst(BookInfoTable.class);
        // Staying null doubles as the miss flag: it is null both when no info row exists and when
        // the info row has no detail row, and either case sends the lookup to the network below.
        BookDetailTable bookDetailTable = null;
        if (bookInfoTable != null) {
            LogUtil.d(TAG, "already got book info from database. get book detail from database by book id");
            // The detail row is found through the info row's bookId, not through the ble code, so
            // the ble code only has to be stored on the info row.
            bookDetailTable = LitePal.where("bookId = ?", bookInfoTable.getBookId()).findFirst(BookDetailTable.class);
            if (bookDetailTable != null) {
                LogUtil.d(TAG, "already got book detail from database ----" + bookDetailTable.toString());
                callBack.dbResponse(bookInfoTable, bookDetailTable, bleCode);
            }
        }
        if (bookDetailTable == null) {
            LogUtil.d(TAG, "get book info and detail by ble code from net");
            HttpsApiClient_selbetix.getInstance()
                    .media_btCodeBook(bleCode, CommonConstant.user_id, new ApiCallback() {
                        @Override
                        public void onFailure(ApiRequest apiRequest, Exception e) {
                            // Only the exception's message is forwarded, and Throwable.getMessage
                            // can return null.
                            callBack.fail(e.getMessage());
                        }

                        @Override
                        public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                            // The one-argument getResultString is used here, while switchLanguage
                            // and getBookInfoByBookId also pass the request.
                            String resultString = HttpByteToString.getResultString(apiResponse);
                            callBack.response(resultString, bleCode);
                        }
                    });
        }
    }

    /**
     * Uses the same two-row cache check as the ble-code lookup, keyed on isbn, with
     * media_btISBNBook on a miss. The where clause compares the whole stored isbn value. A row
     * whose isbn holds several codes joined by '=' (see saveBookInfoToDatabase) matches only that
     * exact joined string.
     */
    @Override
    public void getBookInfoByIsbn(final String isbn, final IsbnCodeSelectBookCallBack callBack) {
        LogUtil.d(TAG, "get book info and detail by isbn code from database");
        BookInfoTable bookInfoTable = LitePal.where("isbn=?", isbn).findFirst(BookInfoTable.class);
        BookDetailTable bookDetailTable = null;
        if (bookInfoTable != null) {
            LogUtil.d(TAG, "already got book info from database. get book detail from database by book id");
            bookDetailTable = LitePal.where("bookId=?", bookInfoTable.getBookId()).findFirst(BookDetailTable.class);
            if (bookDetailTable != null) {
                LogUtil.d(TAG, "already got book detail from database. ----- " + bookDetailTable.toString());
                callBack.dbResponse(bookInfoTable, bookDetailTable, isbn);
            }
        }
        if (bookDetailTable == null) {
            LogUtil.d(TAG, "get book info and detail by isbn from net");
            HttpsApiClient_selbetix.getInstance().media_btISBNBook(isbn, CommonConstant.user_id, new ApiCallback() {
                @Override
                public void onFailure(ApiRequest apiRequest, Exception e) {
                    callBack.fail(e.getMessage());
                }

                @Override
                public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                    String resultString = HttpByteToString.getResultString(apiResponse);
                    callBack.response(resultString, isbn);
                }
            });
        }
    }

    /**
     * There is no cache step: each call goes to book_btView with CommonConstant.user_id as it
     * stands at call time, and the raw string reaches response unparsed.
     */
    @Override
    public void getRecordAndRecommendBooks(final RecordAndRecommendBooksCallBack callBack) {
        Log.d(TAG, "getRecordAndRecommendBooks: ----" + CommonConstant.user_id);
        HttpsApiClient_selbetix.getInstance().book_btView(CommonConstant.user_id, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                callBack.fail(e.getMessage());
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                String resultString = HttpByteToString.getResultString(apiResponse);
                Log.d(TAG, "getRecordAndRecommendBooks: --1111--" + resultString);
                callBack.response(resultString);
            }
        });
    }

    /**
     * This call is network only. languageId is sent as its decimal string after the user id and
     * the code, so 3 is sent as "3".
     */
    @Override
    public void switchLanguage(int languageId, String code, final BleCodeSwitchLanguageCallBack callBack) {
        HttpsApiClient_selbetix.getInstance().media_btLanguage(CommonConstant.user_id, code, "" + languageId, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                callBack.fail(e.getMessage());
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                String resultString = HttpByteToString.getResultString(apiRequest, apiResponse);
                callBack.response(resultString);
            }
        });
    }

    /**
     * This call is network only: the OID3 result is neither read from nor written to the tables,
     * and response echoes the requested bleCode.
     */
    @Override
    public void getBookInfoByBleCodeOID3(final String bleCode, final BleCodeSelectBookOID3CallBack callBack) {
        HttpsApiClient_selbetix.getInstance().media_OID3book(CommonConstant.user_id, bleCode, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                callBack.fail(e.getMessage());
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                String resultString = HttpByteToString.getResultString(apiResponse);
                callBack.response(resultString, bleCode);
            }
        });
    }


    /**
     * A new bookId inserts the whole incoming row. For an existing row, only one field is copied
     * onto the stored row: the ble code when the incoming one is non-empty, otherwise the isbn.
     * When both are empty, nothing is written and false is returned.
     */
    @Override
    public boolean saveBookInfoToDatabase(BookInfoTable bookInfoTable) {
        // The lock covers the find-then-insert steps, so two saves through this instance cannot
        // both miss and insert two rows for one bookId. Separate ClickReadModel instances, such as
        // one per presenter, do not share it.
        synchronized (this) {
            LogUtil.d(TAG, "save book info to database.");
            String bookId = bookInfoTable.getBookId();
            BookInfoTable bookInfoTableFromDb = LitePal.where("bookId=?", bookId).findFirst(BookInfoTable.class);
            if (bookInfoTableFromDb != null) {
                LogUtil.d(TAG, "this book info already in database.");
                if (!TextUtils.isEmpty(bookInfoTable.getBleCode()) && !"".equals(bookInfoTable.getBleCode())) {
                    LogUtil.d(TAG, "save ble code into database");
                    bookInfoTableFromDb.setBleCode(bookInfoTable.getBleCode());
                    // update returns the number of changed rows, and a count of 0 falls through to
                    // the final return false.
                    int update = bookInfoTableFromDb.update(bookInfoTableFromDb.getId());
                    if (update != 0) {
                        return true;
                    }

                } else if (!TextUtils.isEmpty(bookInfoTable.getIsbn()) && !"".equals(bookInfoTable.getIsbn())) {
                    LogUtil.d(TAG, "save isbn code into database");
                    String isbn=bookInfoTableFromDb.getIsbn();

                    // The stored value is treated as codes joined by '=', and only the last one is
                    // replaced. For example, stored "111=222" with incoming "333" is saved as
                    // "111=333", and a null stored isbn becomes just "333". split drops trailing
                    // empty parts, so a stored "111=" is saved as "333".
                    String[] split = (isbn == null ? "" : isbn).split("=");
                    split[split.length-1]=bookInfoTable.getIsbn();
                    String join = TextUtils.join("=", split);
                    bookInfoTableFromDb.setIsbn(join);
                    int update = bookInfoTableFromDb.update(bookInfoTableFromDb.getId());
                    if (update != 0) {
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                LogUtil.d(TAG, "insert new a data of book info into database.");
                return bookInfoTable.save();
            }
            return false;
        }

    }

    /**
     * This is an upsert by bookId like the info save, but an existing row is overwritten from the
     * incoming object. update runs on bookDetailTable with the stored row's id, so the incoming
     * values replace the stored ones instead of a single field being copied.
     */
    @Override
    public boolean saveBookDetailToDatabase(BookDetailTable bookDetailTable) {
        synchronized (this) {
            LogUtil.d(TAG, "save book detail into database .");
            String bookId = bookDetailTable.getBookId();
            BookDetailTable bookDetailTableFromDb = LitePal.where("bookId=?", bookId).findFirst(BookDetailTable.class);
            if (bookDetailTableFromDb != null) {
                LogUtil.d(TAG, "this book detail already in database, update this data");
                int update = bookDetailTable.update(bookDetailTableFromDb.getId());
                if (update != 0) {
                    return true;
                }
            } else {
                LogUtil.d(TAG, "insert new a data of book detail into database.");
                return bookDetailTable.save();
            }
            return false;
        }
    }

    /**
     * Unlike the other cached lookups, a hit needs only the info row, and dbResponse is called
     * with a null bookDetailTable when no detail row exists. On a miss, only HTTP 200 reaches
     * response; any other code, 201 included, goes to fail with the response message. Nothing is
     * written to the tables here.
     */
    @Override
    public void getBookInfoByBookId(String bookId, final GetBookInfoByBookIdCallBack callBack) {
        BookInfoTable bookInfoTableFromDb = LitePal.where("bookId=?", bookId).findFirst(BookInfoTable.class);
        if (bookInfoTableFromDb != null) {
            BookDetailTable bookDetailTableFromDb = LitePal.where("bookId=?", bookId).findFirst(BookDetailTable.class);
            callBack.dbResponse(bookInfoTableFromDb, bookDetailTableFromDb, bookId);
        } else {
            HttpsApiClient_selbetix.getInstance().media_btIdBook(CommonConstant.user_id, bookId, new ApiCallback() {
                @Override
                public void onFailure(ApiRequest apiRequest, Exception e) {
                    callBack.fail(e.getMessage());
                }

                @Override
                public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                    if (apiResponse.getCode() == 200) {
                        String resultString = HttpByteToString.getResultString(apiRequest, apiResponse);
                        callBack.response(resultString);
                    } else {
                        callBack.fail(apiResponse.getMessage());
                    }
                }
            });
        }
    }
}
