/*
 * Minimal answer with just status and message, each with a getter only.
 */
package com.valnonor.sdk.domain;

/**
 * 通用返回结果（status 为 1 表示成功）
 */
public class Result {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
