/*
 * Gathers an order's ids, dates, amounts, text fields, customer object and item list. Setters
 * store values as given and getters return them unchanged, so the only coupling between fields is
 * that setCustomer also fills customerName; no total, discount or status is derived from the
 * items.
 */
package com.cyvevel.makrovendas.model;

import java.util.Date;
import java.util.List;

/**
 * Sale header with its items. discount and total are boxed and stay null until set. The items list
 * is kept as passed, not copied, and is package-private.
 */
public class Sale  {
    private long id;
    /**
     * customerId is independent of the customer object: setCustomer neither changes this id nor
     * reads it from the Cliente, so the two can disagree unless callers set both.
     */
    private long customerId;
    /**
     * paymentPlanId and sellerId are int while id and customerId are long.
     */
    private int paymentPlanId;
    private int sellerId;
    /**
     * deliveryDate and saleDate hold the caller's Date references, so changing those objects
     * elsewhere changes this sale's dates.
     */
    private Date deliveryDate;
    private Date saleDate;
    private Double discount;
    private Double total;
    private String paymentMethod;
    private String justification;
    private String observation;
    private String status;
    private String orderType;
    private String customerName;
    private Cliente customer;
    private boolean active=true;
    List<SaleItem> items;

    public long getId() {
        return id;
    }

    public void setPaymentPlanId(int paymentPlanId) {
        this.paymentPlanId = paymentPlanId;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Also copies the customer's name into customerName, so a later call to setCustomerName can make the
     * two disagree. A null customer throws NullPointerException here.
     */
    public void setCustomer(Cliente customer) {
        this.customer = customer;
        this.customerName = customer.getNome();
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }


    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    /**
     * Passing null makes getItems return null rather than an empty list, so callers iterating the
     * items must check for it.
     */
    public void setItems(List<SaleItem> items) {
        this.items = items;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    /**
     * Takes the value as given; nothing here sums the item subtotals into it, so total and items
     * can differ.
     */
    public void setTotal(Double total) {
        this.total = total;
    }

    public void setJustification(String justification) {
        this.justification = justification;
    }

    public void setSaleDate(Date saleDate) {
        this.saleDate = saleDate;
    }

    public int getPaymentPlanId() {
        return paymentPlanId;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Cliente getCustomer() {
        return customer;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public Date getSaleDate() {
        return saleDate;
    }

    public Double getDiscount() {
        return discount;
    }

    public Double getTotal() {
        return total;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getJustification() {
        return justification;
    }

    public String getObservation() {
        return observation;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getCustomerName() {
        return customerName;
    }

    /**
     * Returns the stored list itself, so adding or removing items through it changes this sale's
     * items directly.
     */
    public List<SaleItem> getItems() {
        return items;
    }
}
