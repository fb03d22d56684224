/*
 * Parsed reply that carries a status string, the last book read and a list of recommended books.
 * The last-read entry reuses the reading-record fields and adds an int id. Each recommendation
 * carries its own image, name, introduction, link and status.
 */
package com.selbeTix.app.read.clickread.entity;

import com.selbeTix.app.record.bean.ClickReadListBean;

import java.util.List;

/**
 * 最近阅读的书籍和推荐的书籍（book_btView 的返回）
 */
public class RecordAndRecommendResponse {
    /**
     * The status stays a string as sent; this class does not check it.
     */
    private String status;
    /**
     * Null when the reply has no poing_reading_log, for example when there is no reading history.
     */
    private PoingReadingLog poing_reading_log;
    /**
     * May be null as well as empty, so callers check both before iterating.
     */
    private List<RecommendedBook> recommended_books;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public PoingReadingLog getPoing_reading_log() {
        return poing_reading_log;
    }

    public void setPoing_reading_log(PoingReadingLog poing_reading_log) {
        this.poing_reading_log = poing_reading_log;
    }

    public List<RecommendedBook> getRecommended_books() {
        return recommended_books;
    }

    public void setRecommended_books(List<RecommendedBook> recommended_books) {
        this.recommended_books = recommended_books;
    }

    /**
     * 最近阅读的书籍
     */
    public static class PoingReadingLog extends ClickReadListBean.RecordBean {
        /**
         * The only field this entry adds to the inherited record fields, and 0 when absent.
         */
        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * 推荐的书籍，url 为书籍详情页
     */
    public static class RecommendedBook {
        private String image;
        private String name;
        private String introduction;
        /**
         * Opened as given; it is not checked or resolved here.
         */
        private String url;
        /**
         * The raw int from the reply, with the same key as in the other book replies.
         */
        private int point_view_status;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getPoint_view_status() {
            return point_view_status;
        }

        public void setPoint_view_status(int point_view_status) {
            this.point_view_status = point_view_status;
        }
    }
}
