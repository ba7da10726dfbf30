/*
 * One page of the server opening table; each item gives day, hour and server name as separate
 * strings.
 */
package com.valnonor.sdk.domain;

/**
 * 开服表（分页）
 */
public class ScheduleResult extends PagedResult<ScheduleResult.ListsBean> {
    public static class ListsBean {
        private String day;
        private String hour;
        private String servername;

        public String getDay() {
            return day;
        }

        public String getHour() {
            return hour;
        }

        public String getServername() {
            return servername;
        }
    }
}
