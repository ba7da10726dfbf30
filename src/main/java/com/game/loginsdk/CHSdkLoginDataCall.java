/*
 * Result of CHSDK.getSDKData: data found, no data, or an error message, always delivered on the UI
 * thread.
 */
package com.game.loginsdk;

import org.json.JSONObject;

public interface CHSdkLoginDataCall {
    void onSuccess(JSONObject jsonObject);
    void onFail();
    void onError(String errorMessage);
}
