package com.selbeTix.app.record.bean;

import java.util.List;

/**
 * 用户的点视课记录（btCourseList 的返回）
 */
public class ClickLookListBean {
    private List<RecordBean> course_record;

    public List<RecordBean> getCourse_record() {
        return course_record;
    }

    public void setCourse_record(List<RecordBean> course_record) {
        this.course_record = course_record;
    }

    public static class RecordBean {
        private String image;
        private String name;
        private String introduction;
        private int point_view_status;
        private String isbn;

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

        public int getPoint_view_status() {
            return point_view_status;
        }

        public void setPoint_view_status(int point_view_status) {
            this.point_view_status = point_view_status;
        }

        public String getIsbn() {
            return isbn;
        }

        public void setIsbn(String isbn) {
            this.isbn = isbn;
        }
    }
}
