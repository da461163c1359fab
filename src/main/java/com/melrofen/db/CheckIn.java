/*
 * A plain data holder that groups one date with lists of logged actions, drugs and emotions for a
 * single check-in. Each setter stores the list it is given, not a copy, so later changes by the
 * caller show through the getters.
 */
package com.melrofen.db;

import java.util.ArrayList;

public class CheckIn {


    /**
     * The three lists are package-visible while the date is private, so code in the same package
     * can reach the lists without the accessors.
     */
    ArrayList<InfoAction> actions;
    private String date;
    ArrayList<InfoDrug>drugs;
    ArrayList<InfoEmotion> emotions;

   public ArrayList<InfoEmotion> getEmotions() {
        return emotions;
    }

    public void setEmotions(ArrayList<InfoEmotion> emotions) {
        this.emotions = emotions;
    }

    public ArrayList<InfoAction> getActions() {
        return actions;
    }

    public void setActions(ArrayList<InfoAction> actions) {
        this.actions = actions;
    }

    public ArrayList<InfoDrug> getDrugs() {
        return drugs;
    }

    public void setDrugs(ArrayList<InfoDrug> drugs) {
        this.drugs = drugs;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
