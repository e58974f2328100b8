/*
 * Holds one page of help articles: a message, a status and a data object wrapping a list of
 * title/content pairs.
 */
package com.obnoria.fantuanstore.entity;

import java.util.List;

/**
 * Response with one page of help articles.
 */
public class HelpCenterEntity {

    private String msg;
    private DataBean data;
    private int status;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class DataBean {

        /**
         * Null when never set, so check both data and list before use.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            /**
             * Plain title text, unlike content.
             */
            private String title;
            /**
             * HTML.
             */
            private String content;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            /**
             * Must go through an HTML renderer such as a WebView or Html.fromHtml; set as plain
             * text, it shows the tags.
             */
            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
