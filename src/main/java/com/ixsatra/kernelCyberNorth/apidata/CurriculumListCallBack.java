package com.ixsatra.kernelCyberNorth.apidata;

import com.ixsatra.kernelCyberNorth.bean.NewCourseList;

import java.util.List;

/**
 * 课程列表接口回调
 */
public interface CurriculumListCallBack {

    //当前书本的课程列表
    void courseList(List<NewCourseList> courseList);
}
