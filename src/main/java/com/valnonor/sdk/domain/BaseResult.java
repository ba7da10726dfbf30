/*
 * Gson model for a common reply with a result code and a message. Each field is read from its
 * primary key, or from its single-letter alternate when only that one is present.
 */
package com.valnonor.sdk.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 基础返回结果
 */
public class BaseResult {
    @SerializedName(value = "code", alternate = "a")
    private int resultCode;
    @SerializedName(value = "msg", alternate = "b")
    private String message;

    @Deprecated
    public int getA() {
        return getResultCode();
    }

    @Deprecated
    public String getB() {
        return getMessage();
    }

    public String getMessage() {
        return message;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Only code 1 counts as success; any other value, including the default 0 when the key is
     * absent, is failure.
     */
    public boolean isSuccess() {
        return this.resultCode == 1;
    }

    @Deprecated
    public void setA(int a) {
        setResultCode(a);
    }

    @Deprecated
    public void setB(String b) {
        setMessage(b);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Stores 1 or 0, so isSuccess always reports back the flag set here.
     */
    public void setSuccess(boolean success) {
        this.resultCode = success ? 1 : 0;
    }
}
