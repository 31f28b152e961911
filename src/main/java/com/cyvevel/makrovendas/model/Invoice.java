package com.cyvevel.makrovendas.model;

import java.util.Date;

/**
 * Invoice linked to a sale and a customer by id. totalValue and taxValue are boxed and stay null
 * until set. The Seller is held by reference, so changes made to that object show up here.
 */
public class Invoice {

    private long id;
    private long saleId;
    private long customerId;
    private long documentNumber;
    private Date issueDate;
    private Double totalValue;
    private Double taxValue;
    private String accessKey;
    private String protocol;
    private Seller seller;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }

    public void setTotalValue(Double totalValue) {
        this.totalValue = totalValue;
    }

    /**
     * accessKey and protocol are stored as given, with no length or format check.
     */
    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public long getSaleId() {
        return saleId;
    }

    public void setSaleId(long saleId) {
        this.saleId = saleId;
    }

    public void setTaxValue(Double taxValue) {
        this.taxValue = taxValue;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setDocumentNumber(long documentNumber) {
        this.documentNumber = documentNumber;
    }


    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public Double getTotalValue() {
        return totalValue;
    }

    public Double getTaxValue() {
        return taxValue;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getProtocol() {
        return protocol;
    }

    public Seller getSeller() {
        return seller;
    }

    public long getDocumentNumber() {
        return documentNumber;
    }
}
