/*
 * Carries one logged meal between the database code and the screens, with a getter and setter for
 * each field and no other logic.
 */
package com.melrofen.db;

import java.util.ArrayList;

/**
 * Plain holder for one row of MEAL_LOG. Fields stay null (mealIndex 0) until set.
 */
public class Meal {

    /**
     * 0 until setId is called.
     */
    private long id;
    private String mealName;
    /**
     * Kept as a String and returned exactly as it was given.
     */
    private String skipFlag;
    /**
     * time and date are plain Strings; no format is checked or parsed here.
     */
    private String time;
    private String date;
    private String location;
    private String partner;
    private String description;
    /**
     * The setters keep the caller's list itself and the getters return it, so changes made to a
     * returned list change this Meal's list, because no copy is made.
     */
    private ArrayList<String> feelings;
    private ArrayList<String> behaviors;
    private String more;
    /**
     * 0 until setMealIndex is called; no range is checked here.
     */
    private int mealIndex;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMealName() {
        return mealName;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public String getSkipFlag() {
        return skipFlag;
    }

    public void setSkipFlag(String skipFlag) {
        this.skipFlag = skipFlag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored list itself, or null if no list was set.
     */
    public ArrayList<String> getFeelings() {
        return feelings;
    }

    public void setFeelings(ArrayList<String> feelings) {
        this.feelings = feelings;
    }

    public ArrayList<String> getBehaviors() {
        return behaviors;
    }

    public void setBehaviors(ArrayList<String> behaviors) {
        this.behaviors = behaviors;
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public int getMealIndex() {
        return mealIndex;
    }

    public void setMealIndex(int mealIndex) {
        this.mealIndex = mealIndex;
    }
}
