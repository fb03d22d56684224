/*
 * Carries the category names from a reply as a plain list, which can also be set by hand.
 */
package com.selbeTix.app.classify.entity;

import java.util.List;

/**
 * 分类列表的返回：各分类的名称。
 */
public class ClassifyTabBean {
    private List<String> typeList;

    public List<String> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<String> typeList) {
        this.typeList = typeList;
    }
}
