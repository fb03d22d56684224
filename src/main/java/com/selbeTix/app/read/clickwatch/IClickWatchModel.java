/*
 * Declares the network and lookup operations behind the click-watch page and the callback
 * interfaces that return their results. Each operation hands its outcome to a callback object
 * instead of returning it. Most callbacks deliver a raw result string or an error message. The two
 * scanned-code course lookups and the ISBN lookup have richer callbacks: a JSON string plus a page
 * detail URL, or database table rows with a tip text. The presenter here uses only
 * getNearlyWatchBook, getBuyCardWebUrl and activateCard.
 */
package com.selbeTix.app.read.clickwatch;

import com.selbeTix.app.database.table.BookDetailTable;
import com.selbeTix.app.database.table.BookInfoTable;

public interface IClickWatchModel {

    /**
     * 获取最近选课选课记录
     */
    void getNearlyWatchBook(NearlyWatchBookCallBack callBack);


    /**
     * 获取激活卡购买地址
     */
    void getBuyCardWebUrl(BuyCardUrlCallBack callBack);

    /**
     * 执行激活操作
     */
    void activateCard(String code, ActivateCardCallBack callBack);




    /**
     * 切换其语言
     */
    void switchLanguage(String language, String bookId, SwitchLanguageCallBack callBack);

    /**
     * 获取书上的点读范围
     */
    void getRuleBySelectBook(String isbn, RuleBySelectBookCallBack callBack);

    /**
     * 校验蓝牙地址
     */
    void verifyBleMac(String mac, VerifyBleMacCallBack callBack);


    //    扫描 二维码查询课程
    void getSelectCourseInfoByBleCode(String btCode, SelectCourseByBleCodeCallBack callBack);
    //    扫描 条形码查询课程
    void getSelectCourseInfoByBleCodeOID3(String isbnMd5, SelectCourseByBleCodeCallBack callBack);

    /**
     * The result string comes back through SelectCourseByBookIdCallBack.
     */
    void selectCourseByBookId(String bookId, SelectCourseByBookIdCallBack callBack);

    /**
     * The result comes back through SelectCourseByISBNCallBack, which has the same three routes as
     * the scanned-code lookups.
     */
    void getSelectCourseByISBN(String ISBN, SelectCourseByISBNCallBack callBack);

    interface NearlyWatchBookCallBack {
        void response(String result);
        void error(String error);
    }


    interface BuyCardUrlCallBack {
        void response(String result);
        void error(String error);
    }

    interface ActivateCardCallBack {
        void response(String result);
        void error(String error);
    }


    interface SwitchLanguageCallBack {
        void response(String result);
        void error(String error);
    }

    interface VerifyBleMacCallBack {
        void response(String result);
        void error(String error);
    }

    interface RuleBySelectBookCallBack {
        void response(String result);
        void error(String error);
    }




    interface SelectCourseByBleCodeCallBack {
        void response(String jsonStr,String currPageBookDetailUrl);
        /**
         * A second reply route that carries book info and book detail table rows with a tip text,
         * in place of a JSON string.
         */
        void dbResponse(BookInfoTable bookInfoTable,BookDetailTable bookDetailTable,String tips);
        void error(String error);
    }



    interface SelectCourseByBookIdCallBack {
        void response(String result);
        void error(String error);
    }


    interface SelectCourseByISBNCallBack {
        void response(String jsonStr,String currPageBookDetailUrl);
        void dbResponse(BookInfoTable bookInfoTable,BookDetailTable bookDetailTable,String tips);
        void error(String error);
    }
}
