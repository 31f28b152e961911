package com.cyvevel.makrovendas.model;

import java.util.Date;

/**
 * Visit linked to a customer and a seller by id. latitude and longitude are boxed and stay null
 * until set. The reason is held by reference, so changes made to that object show up here.
 */
public class Invoice {

    private long id;
    private long customerId;
    private long sellerId;
    private long reasonId;
    private Date issueDate;
    private Double latitude;
    private Double longitude;
    private String observation;
    private String status;
    private Seller reason;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setReason(Seller reason) {
        this.reason = reason;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * observation and status are stored as given, with no length or format check.
     */
    public void setObservation(String observation) {
        this.observation = observation;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setReasonId(long reasonId) {
        this.reasonId = reasonId;
    }


    public long getSellerId() {
        return sellerId;
    }

    public void setSellerId(long sellerId) {
        this.sellerId = sellerId;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getObservation() {
        return observation;
    }

    public String getStatus() {
        return status;
    }

    public Seller getReason() {
        return reason;
    }

    public long getReasonId() {
        return reasonId;
    }
}
