/*
 * Holds one record of an int id and three text fields, each stored and returned unchanged by plain
 * getters and setters with no checks.
 */
package com.cyvevel.makrovendas.model;

/**
 * Route record. id defaults to 0, and name, observation and serviceDays stay null until set.
 */
public class Contact {
    private int id;
    private String name;
    private String observation;
    /**
     * serviceDays is kept as one opaque String; nothing here parses or validates its contents.
     */
    private String serviceDays;

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getObservation() {
        return observation;
    }

    public void setServiceDays(String serviceDays) {
        this.serviceDays = serviceDays;
    }

    public String getServiceDays() {
        return serviceDays;
    }
}
