package com.cyvevel.makrovendas.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sale line that can be passed along as a Parcel. Only the nine fields listed in writeToParcel
 * travel, so every other field comes back at its default.
 */
public class SaleItem implements Parcelable {
    private long itemId;
    private long saleId;
    private Product product;
    private String description;
    private String unit;
    private double unitPrice;
    private int quantity;
    private double costPrice;
    private double listPrice;
    private double finalPrice;
    private double totalValue;

    public SaleItem(){}

    /**
     * Reads the nine strings back by index, so the slot order must match writeToParcel exactly. A
     * missing or non-numeric entry in a numeric slot (0, 1 and 4 to 8) makes its parse call throw.
     */
    public SaleItem(Parcel in){
        String[] data = new String[9];

        in.readStringArray(data);
        this.itemId = Long.parseLong(data[0]);
        this.saleId = Long.parseLong(data[1]);
        this.description = data[2];
        this.unit = data[3];
        this.unitPrice = Double.parseDouble(data[4]);
        this.quantity = Integer.parseInt(data[5]);
        this.costPrice = Double.parseDouble(data[6]);
        this.listPrice = Double.parseDouble(data[7]);
        this.finalPrice = Double.parseDouble(data[8]);
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getItemId() {
        return itemId;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCostPrice(double costPrice) {
        this.costPrice = costPrice;
    }

    public void setSaleId(long saleId) {
        this.saleId = saleId;
    }

    public String getDescription() {
        return description;
    }

    public void setListPrice(double listPrice) {
        this.listPrice = listPrice;
    }

    public long getSaleId() {
        return saleId;
    }

    public void setFinalPrice(double finalPrice) {
        this.finalPrice = finalPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setTotalValue(double totalValue) {
        this.totalValue = totalValue;
    }

    public String getUnit() {
        return unit;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public double getListPrice() {
        return listPrice;
    }

    public double getFinalPrice() {
        return finalPrice;
    }

    public Product getProduct() {
        return product;
    }


    public double getTotalValue() {
        return totalValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Numbers are turned into text by string concatenation. Double.toString output such as
        // "12.5" parses back to the same double. Keep this slot order in step with the Parcel
        // constructor.
        dest.writeStringArray(new String[]{
                this.itemId+"",
                this.saleId+"",
                this.description,
                this.unit,
                this.unitPrice+"",
                this.quantity+"",
                this.costPrice+"",
                this.listPrice+"",
                this.finalPrice+"",
        });
    }
    /**
     * Rebuilds items through the Parcel constructor. newArray only allocates, so every slot of the
     * returned array is null.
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
