/*
 * Models the banner reply as three nested levels, data to list to article, each reached through
 * its getter; MyApplication keeps the DataBean level through setBanner so other screens can read
 * it back. Unlike the other replies here it has no return code.
 */
package com.lannoria.rendara.bean;

import java.util.List;

/**
 * Reply of the banner request: articles with their images.
 */
public class BannerBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * This level is what MyApplication.setBanner stores, so its list stays reachable after the
     * reply object itself is dropped.
     */
    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            /**
             * Each list entry wraps exactly one article; a null article is passed through as is.
             */
            private ArticleBean article;

            public ArticleBean getArticle() {
                return article;
            }

            public void setArticle(ArticleBean article) {
                this.article = article;
            }

            public static class ArticleBean {
                /**
                 * All three article fields are text and null until set.
                 */
                private String aid;
                private String appath;
                private String atitle;

                public String getAid() {
                    return aid;
                }

                public void setAid(String aid) {
                    this.aid = aid;
                }

                public String getAppath() {
                    return appath;
                }

                public void setAppath(String appath) {
                    this.appath = appath;
                }

                public String getAtitle() {
                    return atitle;
                }

                public void setAtitle(String atitle) {
                    this.atitle = atitle;
                }
            }
        }
    }
}
