/*
 * An unbound service that sends the anti-addiction report through NetworkManager on every start,
 * then logs either the status and message or the error.
 */
package com.valnonor.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetworkManager;

/**
 * Each start reports the anti-addiction status of UConstants.USERNAME and logs the answer.
 */
public class ValnonorSDKAppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients can start this service but cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NetworkManager.getInstance().reportAntiAddictionStatus(new HttpCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                Logger.msg("防沉迷上报: " + result.getStatus() + " " + result.getMessage());
            }

            @Override
            public void onError(Exception e) {
                Logger.error("防沉迷上报失败", e);
            }
        });
        // Returns what the base Service returns, so restart behaviour after the process is killed
        // is the platform default.
        return super.onStartCommand(intent, flags, startId);
    }
}
