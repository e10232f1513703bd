/*
 * Reply for a WeChat share request, with status fields plus the page to share.
 */
package com.evrinix.familydoctor.mine.bean;

/**
 * Whole wx_share reply: ret 1 shares data{url,title,text}, 5001 and others toast msg.
 */
public class WxShareBean {
    private int ret;
    private String msg;
    private Data data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * url, title and text line up with the url, title and text arguments of
     * WeChatShareManager.shareToWeChat and sharetoMoment.
     */
    public static class Data {
        private String url;
        private String title;
        private String text;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
