/*
 * Holds the list of courses returned for a book. Each course reuses the reading-record fields and
 * adds an int course id.
 */
package com.selbeTix.app.read.clickwatch.entity;

import com.selbeTix.app.record.bean.ClickReadListBean;

import java.util.List;

/**
 * btCodeCourse / btISBNCourse 的返回：书对应的点视课程
 */
public class BtCodeCourseResponse {

    /**
     * Null when the reply has no courseDetail, and empty when the book has no course.
     */
    private List<CourseDetail> courseDetail;

    public List<CourseDetail> getCourseDetail() {
        return courseDetail;
    }

    public void setCourseDetail(List<CourseDetail> courseDetail) {
        this.courseDetail = courseDetail;
    }

    public static class CourseDetail extends ClickReadListBean.RecordBean {
        /**
         * 0 when the reply omits it.
         */
        private int course_id;

        public int getCourse_id() {
            return course_id;
        }

        public void setCourse_id(int course_id) {
            this.course_id = course_id;
        }
    }
}
