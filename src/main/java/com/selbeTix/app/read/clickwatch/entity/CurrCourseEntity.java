package com.selbeTix.app.read.clickwatch.entity;

/**
 * 当前选中的点视课程（ClickWatchPresenter 只创建它，尚未读写字段）
 */
public class CurrCourseEntity {
}
