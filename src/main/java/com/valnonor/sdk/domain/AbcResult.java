/*
 * Gson model for a reply carrying an integer code, a message and a gift code, read from the JSON
 * keys valueA, valueB and valueC. The deprecated letter accessors only forward to the named
 * getters and setters, so both sets read and write the same three fields.
 */
package com.valnonor.sdk.domain;

import com.google.gson.annotations.SerializedName;

public class AbcResult {
    @SerializedName("valueA")
    private int code;
    @SerializedName("valueB")
    private String msg;
    @SerializedName("valueC")
    private String giftCode;

    @Deprecated
    public int getA() {
        return getCode();
    }

    @Deprecated
    public String getB() {
        return getMsg();
    }

    @Deprecated
    public String getC() {
        return getGiftCode();
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getGiftCode() {
        return giftCode;
    }

    @Deprecated
    public void setA(int a) {
        setCode(a);
    }

    @Deprecated
    public void setB(String b) {
        setMsg(b);
    }

    @Deprecated
    public void setC(String c) {
        setGiftCode(c);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setGiftCode(String giftCode) {
        this.giftCode = giftCode;
    }
}
