/*
 * Actions the click-read view drives on its presenter: choosing a book by code, isbn or id,
 * loading recent and recommended books, playback events and listener registration.
 */
package com.selbeTix.app.read.clickread;

import com.selbeTix.app.base.BaseIPresenter;

public interface IClickReadPresenter extends BaseIPresenter {

    void bleCodeSelectBook();
    void isbnCodeSelectBook(String isbn);
    void recordAndRecommendBook();
    void mediaPlayerStart();      //    开始播放
    void mediaPlayerPlayComplete();   //    播放完成
    void mediaPlayerPlayError();      //    播放失败
    void selectBookByBookId(String bookId);    //    根据书籍ID选择书籍
    void unregisterListener();                 //    反注册监听事件
    void registerListener();                   //    注册监听事件

    void receiveBleCode(String code);
}
