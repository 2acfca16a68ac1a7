/*
 * Listener notified on login and on logout.
 */
package com.ralrirex.futian.roto.storage;

/**
 * 登录与退出监听
 */

public interface LoginStateChangeable {
    void onLogin();
    void onLogout();
}
