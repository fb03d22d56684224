/*
 * Plain bean pairing a course name with its number; the name starts as null and the number as 0
 * until the setters run.
 */
package com.ixsatra.kernelCyberNorth.bean;

/**
 * 课程列表项：课程名和课程编号（CourseNum 使用）
 */
public class NewCourseList {
    private String name;
    private int num;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
