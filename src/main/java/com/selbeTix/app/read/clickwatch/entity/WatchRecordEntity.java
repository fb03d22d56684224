/*
 * Holds a course as shown on the click-watch page: its id, its expiry and the book's display
 * fields. Every field is a string set by the code that builds the card from a reply.
 */
package com.selbeTix.app.read.clickwatch.entity;

/**
 * 展示在点视页上的课程记录
 */
public class WatchRecordEntity {

    /**
     * A String, while the course replies carry course_id as an int, so a conversion happens when
     * this is filled.
     */
    private String courseId;
    /**
     * Copied as text, so the page shows whatever format the server sent.
     */
    private String expirationDate;
    private String image;
    private String introduction;
    private String name;
    private String isbn;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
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
