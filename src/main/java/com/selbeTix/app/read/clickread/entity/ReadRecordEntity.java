/*
 * Holds the book shown on the recent-reading card. All five fields are strings set one by one by
 * the code that builds the card.
 */
package com.selbeTix.app.read.clickread.entity;

/**
 * 点读页面最近阅读卡片显示的书籍
 */
public class ReadRecordEntity {
    /**
     * A String here, while the lookup replies carry book_id as an int, so callers convert when
     * copying.
     */
    private String bookId;
    private String image;
    private String introduction;
    private String name;
    private String isbn;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }
}
