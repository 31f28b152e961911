/*
 * Pairs a long id with a name; toString returns only the name, so text display shows the name, or
 * null while it is unset.
 */
package com.cyvevel.makrovendas.model;

public class Seller {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
