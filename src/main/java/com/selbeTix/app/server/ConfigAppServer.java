/*
 * Compares local book versions with the server and deletes the books the server reports as
 * changed. On the IntentService worker thread, it reads all local book rows, builds an
 * "id_version" list, sends it with media_checkChange, and in the response callback deletes the
 * matching info and detail rows for each returned id. A failed request leaves the local tables
 * unchanged.
 */
package com.selbeTix.app.server;

import android.app.IntentService;
import android.content.Intent;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.fastjson.JSON;
import com.selbeTix.app.database.table.BookDetailTable;
import com.selbeTix.app.database.table.BookInfoTable;
import com.selbeTix.app.http.HttpByteToString;
import com.selbeTix.app.http.HttpsApiClient_selbetix;

import java.util.List;

import org.litepal.LitePal;

public class ConfigAppServer extends IntentService {

    public ConfigAppServer() {
        super("ConfigAppServer");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 上报本地书籍的 id_version 列表，删除服务端返回的已变更书籍
        List<BookInfoTable> all = LitePal.findAll(BookInfoTable.class);
        if (all == null) return;

        // Builds a comma-separated list of bookId_version pairs with no trailing comma, so books
        // (12, version 3) and (15, version 1) give "12_3,15_1". An empty table gives an empty
        // string.
        StringBuilder idVersions = new StringBuilder();
        for (int i = 0; i < all.size(); i++) {
            if (i < all.size() - 1) {
                idVersions.append(all.get(i).getBookId())
                        .append("_")
                        .append(all.get(i).getVersion())
                        .append(",");
            } else {
                idVersions.append(all.get(i).getBookId())
                        .append("_")
                        .append(all.get(i).getVersion());
            }
        }

        // The request goes out asynchronously through the shared client singleton, so the
        // deletions happen in the callback after onHandleIntent has returned.
        HttpsApiClient_selbetix.getInstance().media_checkChange(idVersions.toString()
                , new ApiCallback() {
                    @Override
                    public void onFailure(ApiRequest apiRequest, Exception e) {
                    }

                    @Override
                    public void onResponse(ApiRequest apiRequest, ApiResponse response) {
                        // The raw response is turned into a string and parsed into an object with
                        // the changed ids, and a null parse result means nothing is deleted.
                        String resultString = HttpByteToString.getResultString(apiRequest, response);
                        CheckDataVersionEntity checkDataVersionEntity = JSON.parseObject(resultString, CheckDataVersionEntity.class);
                        if (checkDataVersionEntity == null) return;
                        List<Integer> ids = checkDataVersionEntity.getIds();
                        for (int i = 0; i < ids.size(); i++) {
                            Integer id = ids.get(i);
                            // LitePal takes the id as a string argument for the bookId=?
                            // placeholder, and findFirst returns null when no row matches, which
                            // the checks below skip.
                            BookInfoTable bookInfoTable = LitePal.where("bookId=?", id + "")
                                    .findFirst(BookInfoTable.class);
                            if (bookInfoTable != null) {
                                bookInfoTable.delete();
                            }
                            // Removing the detail row as well as the info row means a changed book
                            // leaves neither table.
                            BookDetailTable bookDetailTable = LitePal.where("bookId=?", id + "")
                                    .findFirst(BookDetailTable.class);
                            if (bookDetailTable != null) {
                                bookDetailTable.delete();
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
