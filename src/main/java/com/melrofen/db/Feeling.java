package com.melrofen.db;

/**
 * Plain holder for one row of FEELINGS: its id and its name key.
 */
public class Feeling {

    private long id;
    private String name;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
