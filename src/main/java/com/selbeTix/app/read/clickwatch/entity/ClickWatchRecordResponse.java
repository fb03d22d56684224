/*
 * Holds the latest click-watch record and the expiry date of the user's access. The record reuses
 * the reading-record fields and adds an int id.
 */
package com.selbeTix.app.read.clickwatch.entity;

import com.selbeTix.app.record.bean.ClickReadListBean;

/**
 * pointView 的返回：最近的点视课和点视有效期天数
 */
public class ClickWatchRecordResponse {

    /**
     * Null when the user has no click-watch history in the reply.
     */
    private PointRecordBean point_record;
    /**
     * Kept as the reply's string. It is not parsed into a date here, so its format is whatever the
     * server sends.
     */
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

    public static class PointRecordBean extends ClickReadListBean.RecordBean {
        /**
         * 0 when absent, because it is a primitive int.
         */
        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
