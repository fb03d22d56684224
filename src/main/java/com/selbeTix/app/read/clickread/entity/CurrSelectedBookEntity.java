package com.selbeTix.app.read.clickread.entity;

/**
 * 当前选中的书籍（点读页面的 presenter 持有）
 */
public class CurrSelectedBookEntity {
}
