package com.cyvevel.makrovendas.model;

import java.util.Date;

/**
 * Installment tied to a sale by saleId, with active starting true. Amounts are boxed Doubles that
 * stay null until set, so unboxing one earlier throws NullPointerException.
 */
public class Installment {
    private long id;
    private long saleId;
    private int number;
    private int installmentCount;
    private Date dueDate;
    private Double amount;
    private Double paidAmount;
    private String paymentMethod;
    private String cardBrand;
    private String nsu;
    private String authorizationCode;
    private String terminalId;
    private boolean active=true;

    public long getId() {
        return id;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setPaidAmount(Double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * The Date is stored as given, not copied, so the caller's later changes to it show up here.
     */
    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public long getSaleId() {
        return saleId;
    }

    public void setInstallmentCount(int installmentCount) {
        this.installmentCount = installmentCount;
    }

    public void setSaleId(long saleId) {
        this.saleId = saleId;
    }

    /**
     * nsu, the authorization code and the terminal id are kept as plain text with no format check.
     */
    public void setNsu(String nsu) {
        this.nsu = nsu;
    }

    public int getNumber() {
        return number;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public int getInstallmentCount() {
        return installmentCount;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public Double getAmount() {
        return amount;
    }

    public Double getPaidAmount() {
        return paidAmount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getNsu() {
        return nsu;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
