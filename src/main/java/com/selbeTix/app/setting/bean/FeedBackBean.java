/*
 * Holds only the feedback status string; the class has a getter but no setter.
 */
package com.selbeTix.app.setting.bean;

/**
 * 意见反馈的返回，status 为 "200" 时提交成功。
 */
public class FeedBackBean {
    private String status;

    public String getStatus() {
        return status;
    }
}
