package com.ixsatra.kernelCyberNorth.apidata;

import java.util.List;

/**
 * 点读接口回调
 *
 */

public interface ClickReadMessageCallBack {

    //书本详情地址
    void bookDetailUrl(List<String> thumbPic,List<String> pdfPic,List<String> audio);
}
