/*
 * Persists the saved robot's Bluetooth address and name in a private preferences file named
 * "account", reached through one eagerly created shared instance; the name getter also falls back
 * to "" before anything is saved.
 */
package com.ralrirex.futian.roto.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存的设备: the address and name of the saved robot, kept across launches.
 */

public class AccountHelper {
    private static final String PREFS = "account";
    private static final String KEY_BTADDR = "btaddr";
    private static final String KEY_NAME = "name";
    private static final AccountHelper instance = new AccountHelper();

    public static AccountHelper getInstance() {
        return instance;
    }

    /**
     * Returns "" when no device is saved.
     */
    public String getBtaddr(Context context) {
        return prefs(context).getString(KEY_BTADDR, "");
    }

    public String getName(Context context) {
        return prefs(context).getString(KEY_NAME, "");
    }

    public void saveBtAddr(Context context, String btAddr, String name) {
        // Both keys go through a single editor and apply, so address and name change together in
        // memory at once and reach disk asynchronously.
        prefs(context).edit().putString(KEY_BTADDR, btAddr).putString(KEY_NAME, name).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
