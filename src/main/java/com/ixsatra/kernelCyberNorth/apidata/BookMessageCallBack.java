package com.ixsatra.kernelCyberNorth.apidata;

/**
 * isbn选择图书接口回调
 *
 */

public interface BookMessageCallBack {

    //书本激活
    void bookCode(String code);

    //图谱信息
    void bookImage(String images);
    //书本音频
    void bookAudio(String audio);
    //查询到图书的isbn码
    void isbnCode(String isbn);
    //课程状态
    void courseStatus(int courseStatus);

}
