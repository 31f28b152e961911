/*
 * Records one refund against a sale by saleId, with its date, a long timestamp, a reason and an
 * amount, each stored and returned unchanged by plain accessors.
 */
package com.cyvevel.makrovendas.model;

import java.util.Date;

public class Refund {
    private int id;
    private int saleId;
    private Date refundDate;
    /**
     * timestamp is set apart from refundDate; nothing here keeps the two in step.
     */
    private long timestamp;
    private String reason;
    /**
     * amount is boxed, so it stays null until set and unboxing it earlier throws
     * NullPointerException.
     */
    private Double amount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRefundDate(Date refundDate) {
        this.refundDate = refundDate;
    }

    public int getSaleId() {
        return saleId;
    }

    public void setSaleId(int saleId) {
        this.saleId = saleId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getReason() {
        return reason;
    }

    public Date getRefundDate() {
        return refundDate;
    }

    public Double getAmount() {
        return amount;
    }
}
