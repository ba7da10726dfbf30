/*
 * A message list answer: status and message at the top, and each MessageBean adds its own read
 * status to the title, content and addtime of CBean.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * 系统消息列表（status 为 1 表示成功）
 */
public class MessageResult {
    /**
     * This top-level status is an int, while each message's status is a String, so the two are
     * compared differently.
     */
    private int status;
    private String message;
    private List<MessageBean> lists;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<MessageBean> getLists() {
        return lists;
    }

    public static class MessageBean extends CBean {
        private String status; // "1" 已读

        public String getStatus() {
            return status;
        }
    }

    public static class CBean {
        private String title;
        private String content;
        private String addtime;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
