/*
 * Holds an int id, a description and an average term, each stored and returned unchanged. toString
 * returns only the description, so converting a Unit to text shows that, or null before
 * setDescription is called.
 */
package com.cyvevel.makrovendas.model;

public class Unit {
    private int id;
    private String description;
    /**
     * averageTerm is boxed, so it stays null until setAverageTerm is called.
     */
    private Double averageTerm;

    public Unit(){

    }

    public int getId() {
        return id;
    }

    public void setAverageTerm(Double averageTerm) {  this.averageTerm = averageTerm;    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Double getAverageTerm() {        return averageTerm;    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
