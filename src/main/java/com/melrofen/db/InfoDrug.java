/*
 * Carries one logged drug from the database code to the screens: its name, optional comments and a
 * checked flag. id and date can only be set, since there are no getters for them.
 */
package com.melrofen.db;

/**
 * Plain holder for one row of LOGGED_DRUGS. Comments may be null.
 */
public class InfoDrug {

    private long id;
    private String date;
    private String drugName;
    private String comments;
    /**
     * False until setChecked is called.
     */
    private boolean checked;

    public void setId(long id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
