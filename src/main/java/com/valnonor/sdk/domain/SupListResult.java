/*
 * An unpaged list under data; each entry has username, nickname and login_time as strings.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * 小号列表
 */
public class SupListResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String username;
        private String nickname;
        private String login_time;

        public String getUsername() {
            return username;
        }

        public String getNickname() {
            return nickname;
        }

        public String getLogin_time() {
            return login_time;
        }
    }
}
