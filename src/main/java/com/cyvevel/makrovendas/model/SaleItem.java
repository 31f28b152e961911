/*
 * Describes one line of a sale and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens nine fields into a String array in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads that array back and parses each entry by position,
 * so both sides must change together. The product reference and availableVolume are not written,
 * so a rebuilt item has product null and availableVolume 0.0.
 */
package com.cyvevel.makrovendas.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SaleItem implements Parcelable {
    private long productId;
    private long saleId;
    private Product product;
    private String description;
    private String orderType;
    private double quantity;
    private int volume;
    private double tablePrice;
    private double salePrice;
    private double subtotal;
    private double availableVolume;

    public SaleItem(){}

    public SaleItem(Parcel in){
        // The array length must equal the nine strings writeToParcel writes; readStringArray fills
        // this array in place and fails when the lengths differ.
        String[] data = new String[9];

        in.readStringArray(data);
        // Numbers were written with +"", which uses Long.toString or Double.toString, so parsing
        // restores them exactly: a quantity of 2.5 is written as "2.5" and read back as 2.5.
        this.productId = Long.parseLong(data[0]);
        this.saleId = Long.parseLong(data[1]);
        // Text fields are copied as is, so a null description or orderType comes back null.
        this.description = data[2];
        this.orderType = data[3];
        this.quantity = Double.parseDouble(data[4]);
        this.volume = Integer.parseInt(data[5]);
        this.tablePrice = Double.parseDouble(data[6]);
        this.salePrice = Double.parseDouble(data[7]);
        this.subtotal = Double.parseDouble(data[8]);
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getProductId() {
        return productId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setTablePrice(double tablePrice) {
        this.tablePrice = tablePrice;
    }

    public void setSaleId(long saleId) {
        this.saleId = saleId;
    }

    public String getDescription() {
        return description;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public long getSaleId() {
        return saleId;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    @Override
    public int describeContents() {
        // 0 states the parcel holds no file descriptors or other special objects.
        return 0;
    }

    public int getVolume() {
        return volume;
    }

    public void setAvailableVolume(double availableVolume) {
        this.availableVolume = availableVolume;
    }

    public String getOrderType() {
        return orderType;
    }

    public double getTablePrice() {
        return tablePrice;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public Product getProduct() {
        return product;
    }


    public double getAvailableVolume() {
        return availableVolume;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{
                this.productId+"",
                this.saleId+"",
                this.description,
                this.orderType,
                this.quantity+"",
                this.volume+"",
                this.tablePrice+"",
                this.salePrice+"",
                this.subtotal+"",
        });
    }
    /**
     * Android looks up this public static CREATOR field to rebuild items; createFromParcel
     * delegates to the Parcel constructor and newArray allocates arrays for typed lists.
     */
    public static final Creator CREATOR = new Creator() {
        public SaleItem createFromParcel(Parcel in) {
            return new SaleItem(in);
        }

        public SaleItem[] newArray(int size) {
            return new SaleItem[size];
        }
    };
}
