package com.cyvevel.makrovendas.model;

import java.util.Date;
import java.util.List;

/**
 * Sale header with its items. subtotal and total are boxed and stay null until set. The items list
 * is kept as passed, not copied, and is package-private.
 */
public class Sale  {
    private long id;
    private long number;
    private int status;
    private int type;
    private Date date;
    private Date dueDate;
    private Double subtotal;
    private Double total;
    private String customerName;
    private String customerDocument;
    private String observation;
    private String seller;
    private String cashier;
    private String paymentName;
    private Cliente paymentTerm;
    private boolean active=true;
    List<SaleItem> items;

    public long getId() {
        return id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Also copies the term's name into paymentName, so a later call to setPaymentName can make the
     * two disagree. A null term throws NullPointerException here.
     */
    public void setPaymentTerm(Cliente term) {
        this.paymentTerm = term;
        this.paymentName = term.getNome();
    }

    public void setSubtotal(Double subtotal) {
        this.subtotal = subtotal;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }


    public void setDate(Date date) {
        this.date = date;
    }

    public void setItems(List<SaleItem> items) {
        this.items = items;
    }

    public long getNumber() {
        return number;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public void setCustomerDocument(String customerDocument) {
        this.customerDocument = customerDocument;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public int getStatus() {
        return status;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public int getType() {
        return type;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public Cliente getPaymentTerm() {
        return paymentTerm;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public Date getDate() {
        return date;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public Double getSubtotal() {
        return subtotal;
    }

    public Double getTotal() {
        return total;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerDocument() {
        return customerDocument;
    }

    public String getObservation() {
        return observation;
    }

    public String getSeller() {
        return seller;
    }

    public String getCashier() {
        return cashier;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public List<SaleItem> getItems() {
        return items;
    }
}
