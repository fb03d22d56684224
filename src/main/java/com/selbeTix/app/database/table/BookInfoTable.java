/*
 * LitePal row that caches a book's id, code, ISBN and an int version. LitePal assigns id, and
 * every other field is set by the caller.
 */
package com.selbeTix.app.database.table;

import org.litepal.crud.LitePalSupport;

/**
 * 本地缓存的书籍信息：书籍 id、点读码、isbn 和数据版本
 */
public class BookInfoTable extends LitePalSupport {

    private long id;
    private String bookId;
    private String bleCode;
    private String isbn;
    /**
     * An int, so a row saved without a version reads back as 0.
     */
    private int version;

    public long getId() {
        return id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBleCode() {
        return bleCode;
    }

    public void setBleCode(String bleCode) {
        this.bleCode = bleCode;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
