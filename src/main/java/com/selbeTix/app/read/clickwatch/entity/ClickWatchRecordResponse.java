package com.selbeTix.app.read.clickwatch.entity;

/**
 * pointView 的返回：最近的点视课和点视有效期天数
 */
public class ClickWatchRecordResponse {

    private PointRecordBean point_record;
    private String expiration_date;

    public PointRecordBean getPoint_record() {
        return point_record;
    }

    public void setPoint_record(PointRecordBean point_record) {
        this.point_record = point_record;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public static class PointRecordBean {
        private int id;
        private String image;
        private String introduction;
        private String name;
        private String isbn;
        private int point_view_status;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIsbn() {
            return isbn;
        }

        public void setIsbn(String isbn) {
            this.isbn = isbn;
        }

        public int getPoint_view_status() {
            return point_view_status;
        }

        public void setPoint_view_status(int point_view_status) {
            this.point_view_status = point_view_status;
        }
    }
}
