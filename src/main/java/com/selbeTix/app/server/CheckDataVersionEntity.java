/*
 * A bare holder: getIds returns the list setIds last stored, or null before any set.
 */
package com.selbeTix.app.server;

import java.util.List;

/**
 * media/checkChange 的返回：版本已变更、需要删除本地缓存的书籍 id
 */
public class CheckDataVersionEntity {

    private List<Integer> ids;

    public List<Integer> getIds() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }
}
