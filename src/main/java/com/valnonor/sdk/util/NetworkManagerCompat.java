/*
 * Forwards four calls (sub-account creation, sub-account listing, message paging and recharge)
 * unchanged to the NetworkManager singleton, adding no parameters or state of its own.
 */
package com.valnonor.sdk.util;

import com.valnonor.sdk.domain.MessageResult;
import com.valnonor.sdk.domain.SupListResult;

/**
 * Delegates its calls to {@link NetworkManager}.
 */
public class NetworkManagerCompat {
    private static NetworkManagerCompat instance;

    /**
     * Creates the instance lazily on the first call without any locking, unlike
     * NetworkManager.getInstance.
     */
    public static NetworkManagerCompat getInstance() {
        if (instance == null) {
            instance = new NetworkManagerCompat();
        }
        return instance;
    }

    /**
     * @see NetworkManager#addSubAccount(String, String, HttpCallback)
     */
    public void addSubAccount(String accountName, String password, HttpCallback<SupListResult> callback) {
        // accountName and password become the sub-account name and the second String argument of
        // NetworkManager's three-argument overload.
        NetworkManager.getInstance().addSubAccount(accountName, password, callback);
    }

    /**
     * @see NetworkManager#getMessageList(int, HttpCallback)
     */
    public void getMessageList(int page, HttpCallback<MessageResult> callback) {
        NetworkManager.getInstance().getMessageList(page, callback);
    }

    /**
     * @see NetworkManager#processRecharge(String, String, HttpCallback)
     */
    public void processRecharge(String payType, String amount, HttpCallback callback) {
        NetworkManager.getInstance().processRecharge(payType, amount, callback);
    }

    /**
     * @see NetworkManager#getSubAccounts(HttpCallback)
     */
    public void getSubAccounts(HttpCallback<SupListResult> callback) {
        NetworkManager.getInstance().getSubAccounts(callback);
    }
}
