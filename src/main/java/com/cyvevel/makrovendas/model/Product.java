package com.cyvevel.makrovendas.model;

import android.content.Context;

import com.cyvevel.makrovendas.dao.SalesOrderService;
import com.cyvevel.makrovendas.dao2.EmpresaDao;

import java.util.Locale;

/**
 * Catalogue item. Prices are boxed Doubles and stay null until set, while stock and the ids
 * default to 0.
 */
public class Product {
    private long id;
    private int groupId;
    private int unitId;
    private Double price;
    private Double listPrice;
    private Double costPrice;
    private Double commissionValue;
    private Double discountValue;
    private Double taxValue;
    private int stock;
    private String code;
    private String description;
    private String unit;
    private String group;
    private String brand;
    private String reference;
    private String ncm;
    private boolean active;
    private String image;
    private String unidade;

    public String getImage() {        return image;    }
    public Product(){  }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setActive(boolean active) {
        this.active = active;
    }


    public void setUnitId(int unitId) { this.unitId = unitId;  }

    public void setListPrice(Double listPrice) {
        this.listPrice = listPrice;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isActive() {
        return active;
    }

    public long getId() {
        return id;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setCostPrice(Double costPrice) {
        this.costPrice = costPrice;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setCommissionValue(Double commissionValue) {
        this.commissionValue = commissionValue;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setDiscountValue(Double discountValue) {
        this.discountValue = discountValue;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getStock() {
        return stock;
    }

    public void setTaxValue(Double taxValue) {
        this.taxValue = taxValue;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }


    public Double getPrice() {
        return price;
    }

    public Double getListPrice() {
        return listPrice;
    }

    public Double getCostPrice() {
        return costPrice;
    }

    public Double getCommissionValue() {
        return commissionValue;
    }

    /**
     * Requires discountValue to be set. Rounds it to three places and stores the rounded value
     * back, so each read also changes the field: 12.34567 becomes "12.346" and then 12.346.
     * Locale.US keeps the decimal separator a dot so Double.valueOf can parse the text.
     */
    public Double getDiscountValue() {
        String tr = String.format(Locale.US,"%.3f", discountValue);
        discountValue = Double.valueOf(tr);
        return discountValue;
    }

    public Double getTaxValue() {
        return taxValue;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getUnit() {
        return unit;
    }

    public String getGroup() {
        return group;
    }

    public String getBrand() {
        return brand;
    }

    public String getReference() {
        return reference;
    }

    public String getNcm() {
        return ncm;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }
    /**
     * Field-by-field copy. Reading the discount through getDiscountValue also rounds the source's
     * own stored discount.
     */
    public Product(Product p)
    {
        this.id=p.getId();
        this.groupId=p.getGroupId();
        this.unitId=p.getUnitId();
        this.price=p.getPrice();
        this.listPrice=p.getListPrice();
        this.costPrice=p.getCostPrice();
        this.commissionValue=p.getCommissionValue();
        this.discountValue=p.getDiscountValue();
        this.taxValue=p.getTaxValue();
        this.stock=p.getStock();
        this.code=p.getCode();
        this.description=p.getDescription();
        this.unit=p.getUnit();
        this.group=p.getGroup();
        this.brand=p.getBrand();
        this.reference=p.getReference();
        this.ncm=p.getNcm();
        this.active=p.isActive();
        this.image=p.image;
        this.unidade=p.unidade;
    }
    /**
     * Changes the given product in place and returns that same instance.
     */
    public static Product applyPricing(Cliente cliente, Product product, Context context){
        Empresa empresa= EmpresaDao.getInstance(context).loadLocal();

        Double discount = product.getDiscountValue();
        // When the customer's tipoPessoa is "F" (any case), the discount grows by the company
        // percentage of itself: a discount of 10 at 5 percent gives 10 + 10 * 5 / 100 = 10.5.
        if (cliente.getPessoa().equalsIgnoreCase("F") && empresa!=null) {
            discount = product.getDiscountValue() + (product.getDiscountValue() * empresa.getPercentualDesconto() / 100);
        }

        Double price = product.getListPrice();

        //verifica se há tabela de preço para o cliente e o produto
        SalesOrderService ss = new SalesOrderService();
        // If a price rule exists for this customer and product, its total replaces the list price.
        Venda s =ss.findPriceRuleForOrder(context,cliente.getCodigoCliente(),product.getId());

        if (s!=null)
        {
            price =s.getTotal();
        }else {
            // Without a rule, a company number of "S" (any case) makes the price list plus cost,
            // for example 20 + 8 = 28.
            if (empresa != null && empresa.getNumero().equalsIgnoreCase("S")) {
                //aqui, verifica se usa preco de custo
                price = product.getListPrice() + product.getCostPrice();
            }
        }
        product.setDiscountValue(discount);
        product.setListPrice(price);

        return product;
    }
}
