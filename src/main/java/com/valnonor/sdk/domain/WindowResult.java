/*
 * Gson model for a reply whose top level holds two strings and a nested CBean. CBean groups four
 * sections, ginfo, post, uinfo and tinfo, each a small bean filled by field name. The helper
 * methods at the end read only the uinfo section and never throw on missing data. When c or uinfo
 * is null they return 0, false or an empty string, so callers can use them without checking the
 * response first.
 */
package com.valnonor.sdk.domain;

public class WindowResult {

    // field names are the JSON keys read by Gson
    private String a;
    private String b;
    /**
     * The only path to the nested sections; when the JSON lacks it, every helper returns its
     * default.
     */
    private CBean c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public void setA(String a) {
        this.a = a;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void setC(CBean c) {
        this.c = c;
    }

    /**
     * Any of the four sections is null when its key is missing from the JSON.
     */
    public static class CBean {

        private GinfoBean ginfo;
        private PostBean post;
        private UinfoBean uinfo;
        private TinfoBean tinfo;

        public GinfoBean getGinfo() {
            return ginfo;
        }

        public PostBean getPost() {
            return post;
        }

        public UinfoBean getUinfo() {
            return uinfo;
        }

        public TinfoBean getTinfo() {
            return tinfo;
        }

        public void setGinfo(GinfoBean ginfo) {
            this.ginfo = ginfo;
        }

        public void setPost(PostBean post) {
            this.post = post;
        }

        public void setUinfo(UinfoBean uinfo) {
            this.uinfo = uinfo;
        }

        public void setTinfo(TinfoBean tinfo) {
            this.tinfo = tinfo;
        }

        /**
         * gid is an int and reads 0 when absent; the other three stay null.
         */
        public static class GinfoBean {

            private int gid;
            private String gamename;
            private String qun;
            private String fanli;

            public int getGid() {
                return gid;
            }

            public String getGamename() {
                return gamename;
            }

            public String getQun() {
                return qun;
            }

            public String getFanli() {
                return fanli;
            }

            public void setGid(int gid) {
                this.gid = gid;
            }

            public void setGamename(String gamename) {
                this.gamename = gamename;
            }

            public void setQun(String qun) {
                this.qun = qun;
            }

            public void setFanli(String fanli) {
                this.fanli = fanli;
            }
        }

        /**
         * Shares the t_title and t_desc names with TinfoBean but is a separate type; it adds url
         * where TinfoBean adds t_button.
         */
        public static class PostBean {

            private String t_title;
            private String t_desc;
            private String url;

            public String getT_title() {
                return t_title;
            }

            public String getT_desc() {
                return t_desc;
            }

            public String getUrl() {
                return url;
            }

            public void setT_title(String t_title) {
                this.t_title = t_title;
            }

            public void setT_desc(String t_desc) {
                this.t_desc = t_desc;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        public static class UinfoBean {

            private String avatar;
            private String nicename;
            /**
             * Arrives as text and is turned into a number only by getPlatformCoin.
             */
            private String money;

            /**
             * Both are only checked for being non-empty, by isPhoneBound and isAuthenticated.
             */
            private String mobile;
            private String id_card;

            public String getAvatar() {
                return avatar;
            }

            public String getNicename() {
                return nicename;
            }

            public String getMoney() {
                return money;
            }

            public String getMobile() {
                return mobile;
            }

            public String getId_card() {
                return id_card;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setNicename(String nicename) {
                this.nicename = nicename;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public void setId_card(String id_card) {
                this.id_card = id_card;
            }
        }

        public static class TinfoBean {

            private String t_title;
            private String t_desc;
            private String t_button;

            public String getT_title() {
                return t_title;
            }

            public String getT_desc() {
                return t_desc;
            }

            public String getT_button() {
                return t_button;
            }

            public void setT_title(String t_title) {
                this.t_title = t_title;
            }

            public void setT_desc(String t_desc) {
                this.t_desc = t_desc;
            }

            public void setT_button(String t_button) {
                this.t_button = t_button;
            }
        }
    }
    /**
     * Parses money as a base-10 int, so "120" gives 120 and "-5" gives -5. Text such as "12.5" or
     * "", a null value, or a number beyond int range all throw NumberFormatException and return 0,
     * the same result as a missing section.
     */
    public int getPlatformCoin() {
        if (this.c != null && this.c.getUinfo() != null) {
            String moneyText = this.c.getUinfo().getMoney();
            try {
                return Integer.parseInt(moneyText);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * True only for a non-null, non-empty id_card; a string of spaces still counts because isEmpty
     * does not trim.
     */
    public boolean isAuthenticated() {
        if (this.c != null && this.c.getUinfo() != null) {
            String idCard = this.c.getUinfo().getId_card();
            return idCard != null && !idCard.isEmpty();
        }
        return false;
    }

    /**
     * Applies the same non-empty test to mobile, so whitespace alone still counts as bound.
     */
    public boolean isPhoneBound() {
        if (this.c != null && this.c.getUinfo() != null) {
            String mobile = this.c.getUinfo().getMobile();
            return mobile != null && !mobile.isEmpty();
        }
        return false;
    }

    /**
     * Returns the raw nicename, which is null if that key is missing; only a missing c or uinfo
     * gives the empty string.
     */
    public String getUsername() {
        if (this.c != null && this.c.getUinfo() != null) {
            return this.c.getUinfo().getNicename();
        }
        return "";
    }

}
