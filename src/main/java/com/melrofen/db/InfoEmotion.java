/*
 * Carries one logged emotion: its name, an amount and optional comments. id and date can only be
 * set, since there are no getters for them.
 */
package com.melrofen.db;

/**
 * Plain holder for one row of LOGGED_EMOTIONS. Comments may be null.
 */
public class InfoEmotion {

    private long id;
    private String date;
    private String emotionName;
    /**
     * A plain int, 0 until setAmount is called; no range is checked here.
     */
    private int amount;
    private String comments;

    public void setId(long id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEmotionName() {
        return emotionName;
    }

    public void setEmotionName(String emotionName) {
        this.emotionName = emotionName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
