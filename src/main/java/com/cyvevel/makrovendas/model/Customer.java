/*
 * Holds a customer's registration, contact and address data as plain fields, with getters and
 * setters that store and return each value unchanged and check nothing. The fields have no access
 * modifier, so other classes in this package can read or write them directly, bypassing the
 * accessors.
 */
package com.cyvevel.makrovendas.model;

import java.util.Date;

public class Customer {
    /**
     * id is a long defaulting to 0, unlike Contact and Unit, whose ids are int, so passing it to
     * int-typed code needs an explicit narrowing.
     */
    long id;
    String name;
    String fantasyName;
    String document;
    String zipCode;
    String phone;
    String email;
    String street;
    String number;
    String neighborhood;
    String city;
    /**
     * Reached through getState and setState, which use the name state rather than state2; no
     * accessor is named after the field itself.
     */
    String state2;
    String complement;
    String reference;
    /**
     * setRegistrationDate and getRegistrationDate pass the same Date reference through, so
     * changing that Date object elsewhere also changes this customer's date.
     */
    Date registrationDate;
    /**
     * situation and typeCode default to 0 until set; their setters accept any int, with no range
     * check.
     */
    int situation;
    int typeCode;

    public String getState() {
        return state2;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setState(String state2) {
        this.state2 = state2;
    }

    public void setRegistrationDate(Date registrationDate) {
        this.registrationDate = registrationDate;
    }

    public long getId() {
        return id;
    }

    public void setSituation(int situation) {
        this.situation = situation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setFantasyName(String fantasyName) {
        this.fantasyName = fantasyName;
    }

    public String getName() {
        return name;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getFantasyName() {
        return fantasyName;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getDocument() {
        return document;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getEmail() {
        return email;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getStreet() {
        return street;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public int getSituation() {
        return situation;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNumber() {
        return number;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getCity() {
        return city;
    }

    public Date getRegistrationDate() {
        return registrationDate;
    }

    public String getComplement() {
        return complement;
    }

    public String getReference() {
        return reference;
    }
}
