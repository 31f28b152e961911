/*
 * Carries one order header's ids, sale date, amounts and text fields; each setter stores its value
 * as given and each getter returns it unchanged, with no cross-checks between fields.
 */
package com.cyvevel.makrovendas.model;

import java.util.Date;

/**
 * Order header as listed by the server (todos_pedidos), with active starting true. discount and subtotal
 * are boxed Doubles that stay null until set, so unboxing one earlier throws NullPointerException.
 */
public class Installment {
    private long id;
    private long customerId;
    /**
     * paymentPlanId and sellerId are int while id and customerId are long, so long values from
     * elsewhere must be narrowed before these setters take them.
     */
    private int paymentPlanId;
    private int sellerId;
    /**
     * The sale date is kept by reference, so later changes to the Date passed to setSaleDate show
     * up through getSaleDate.
     */
    private Date saleDate;
    private Double discount;
    private Double subtotal;
    private String paymentMethod;
    private String justification;
    private String observation;
    private String status;
    /**
     * sellerName is stored by setSellerName with no check that it matches sellerId.
     */
    private String sellerName;
    private boolean active=true;

    public long getId() {
        return id;
    }

    public void setPaymentPlanId(int paymentPlanId) {
        this.paymentPlanId = paymentPlanId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public void setSubtotal(Double subtotal) {
        this.subtotal = subtotal;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setSaleDate(Date saleDate) {
        this.saleDate = saleDate;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    /**
     * customerId is set on its own; nothing here confirms it refers to an existing customer.
     */
    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    /**
     * observation, the status and the seller name are kept as plain text with no format check.
     */
    public void setObservation(String observation) {
        this.observation = observation;
    }

    public int getPaymentPlanId() {
        return paymentPlanId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public Date getSaleDate() {
        return saleDate;
    }

    public Double getDiscount() {
        return discount;
    }

    public Double getSubtotal() {
        return subtotal;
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
}
