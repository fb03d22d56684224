/*
 * Holds the user's click-watch course records as a list whose entries share the click-read record
 * fields.
 */
package com.selbeTix.app.record.bean;

import java.util.List;

/**
 * 用户的点视课记录（btCourseList 的返回）
 */
public class ClickLookListBean {
    /**
     * Null when the reply lacks course_record. The list activity treats that as a failed request.
     */
    private List<RecordBean> course_record;

    public List<RecordBean> getCourse_record() {
        return course_record;
    }

    public void setCourse_record(List<RecordBean> course_record) {
        this.course_record = course_record;
    }

    /** 与点读记录的条目相同 */
    public static class RecordBean extends ClickReadListBean.RecordBean {
    }
}
