package com.cyvevel.makrovendas.model;

public class Unit {
    private int id;
    private String description;
    /**
     * factor is boxed, so it stays null until setFactor is called.
     */
    private Double factor;

    public Unit(){

    }

    public int getId() {
        return id;
    }

    public void setFactor(Double factor) {  this.factor = factor;    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Double getFactor() {        return factor;    }

    public String getDescription() {
        return description;
    }

    /**
     * Displays as its description, which is null when none has been set.
     */
    @Override
    public String toString() {
        return description;
    }
}
