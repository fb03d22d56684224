package com.selbeTix.app.read.clickwatch.entity;

import java.util.List;

/**
 * btCodeCourse / btISBNCourse 的返回：书对应的点视课程
 */
public class BtCodeCourseResponse {

    private List<CourseDetail> courseDetail;

    public List<CourseDetail> getCourseDetail() {
        return courseDetail;
    }

    public void setCourseDetail(List<CourseDetail> courseDetail) {
        this.courseDetail = courseDetail;
    }

    public static class CourseDetail {
        private int course_id;
        private String image;
        private String introduction;
        private String name;
        private String isbn;
        private int point_view_status;

        public int getCourse_id() {
            return course_id;
        }

        public void setCourse_id(int course_id) {
            this.course_id = course_id;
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
