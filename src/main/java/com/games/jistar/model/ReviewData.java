/*
 * Immutable review entry read by ReviewAdapter; photo is stored but has no getter.
 */
package com.games.jistar.model;

public class ReviewData {
    private final String name;
    private final String date;
    private final String review;
    private final String photo;

    public ReviewData(String name, String date, String review, String photo) {
        this.name = name;
        this.date = date;
        this.review = review;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getReview() {
        return review;
    }
}
