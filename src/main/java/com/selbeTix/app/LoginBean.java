/*
 * Carries the user id returned by a guest login, read through its getter.
 */
package com.selbeTix.app;

/**
 * 游客登录返回的用户信息
 */
public class LoginBean {

    private String user_id;

    public String getUser_id() {
        return user_id;
    }
}
