/*
 * Carries one logged action from the database code to the screens: its name, optional comments and
 * a checked flag. id and date can only be set, since there are no getters for them.
 */
package com.melrofen.db;

/**
 * Plain holder for one row of LOGGED_ACTIONS. Comments may be null.
 */
public class InfoAction {

    private long id;
    private String date;
    private String actionName;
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

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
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
