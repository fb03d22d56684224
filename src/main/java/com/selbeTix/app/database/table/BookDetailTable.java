/*
 * LitePal row that stores only a book id. LitePal manages the id field itself, so callers set
 * nothing but bookId.
 */
package com.selbeTix.app.database.table;

import org.litepal.crud.LitePalSupport;

/**
 * 本地缓存的书籍详情，按书籍 id 与 BookInfoTable 对应
 */
public class BookDetailTable extends LitePalSupport {

    private long id;
    private String bookId;

    public long getId() {
        return id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
