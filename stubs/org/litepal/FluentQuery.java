package org.litepal;

import org.litepal.crud.LitePalSupport;

import java.util.List;

/**
 * Stand-in for LitePal's query returned by LitePal.where(...): runs the where clause with its
 * values as parameters.
 */
public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** The first matching row (lowest id), or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = LitePalSupport.find(modelClass, conditions);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
