/*
 * Plain holder for one synced value list: a code, a description, a list of strings and a
 * timestamp, all set through the constructor.
 */
package com.cyvevel.makrovendas.dto;

import java.util.List;

public class SyncItem {
    public String code;
    public String description;
    public List<String> items;
    public long timestamp;

    public SyncItem (String code, String description, List<String> values, long timestamp){
        setDescription(description);
        // The caller's list reference is stored as given, so later changes to that list show
        // through here.
        setItems(values);
        setCode(code);
        setTimestamp(timestamp);
    }


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
