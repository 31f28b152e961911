/*
 * Holds one result with an id, status text, message and issue date, each stored and returned
 * unchanged. The fields have package access, and issueDate keeps the caller's Date reference, so
 * later changes to that Date show up here.
 */
package com.cyvevel.makrovendas.model;

import java.util.Date;

public class Receipt {
    long id;
    String status;
    String message;
    Date issueDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
