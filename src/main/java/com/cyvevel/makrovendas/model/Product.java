package com.cyvevel.makrovendas.model;

import android.content.Context;

import com.cyvevel.makrovendas.dao.SalesOrderService;
import com.cyvevel.makrovendas.dao2.EmpresaDao;

import java.util.Locale;

/**
 * Catalogue item. The price, discounts, weight, presentation and volume are boxed Doubles and
 * stay null until set, while the ids default to 0.
 */
public class Product {
    private long id;
    private int groupId;
    private int classId;
    private Double standardWeight;
    private Double maxDiscount;
    private Double promoDiscount;
    private Double presentation;
    private Double price;
    private Double volume;
    private int subclassId;
    private String description;
    private String tableNote;
    private String variableWeight;
    private String group;
    private String report;
    private String reference;
    private String ncm;
    private boolean active;
    private String validateStock;
    private String unidade;

    public String getValidateStock() {        return validateStock;    }
    public Product(){  }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStandardWeight(Double standardWeight) {
        this.standardWeight = standardWeight;
    }

    public void setValidateStock(String validateStock) {
        this.validateStock = validateStock;
    }

    public void setActive(boolean active) {
        this.active = active;
    }


    public void setClassId(int classId) { this.classId = classId;  }

    public void setMaxDiscount(Double maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return active;
    }

    public long getId() {
        return id;
    }

    public void setSubclassId(int subclassId) {
        this.subclassId = subclassId;
    }

    public void setPromoDiscount(Double promoDiscount) {
        this.promoDiscount = promoDiscount;
    }

    public void setTableNote(String tableNote) {
        this.tableNote = tableNote;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setPresentation(Double presentation) {
        this.presentation = presentation;
    }

    public void setVariableWeight(String variableWeight) {
        this.variableWeight = variableWeight;
    }

    public int getClassId() {
        return classId;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getSubclassId() {
        return subclassId;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    public void setReport(String report) {
        this.report = report;
    }


    public Double getStandardWeight() {
        return standardWeight;
    }

    public Double getMaxDiscount() {
        return maxDiscount;
    }

    public Double getPromoDiscount() {
        return promoDiscount;
    }

    public Double getPresentation() {
        return presentation;
    }

    /**
     * Requires price to be set. Rounds it to three places and stores the rounded value
     * back, so each read also changes the field: 12.34567 becomes "12.346" and then 12.346.
     * Locale.US keeps the decimal separator a dot so Double.valueOf can parse the text.
     */
    public Double getPrice() {
        String tr = String.format(Locale.US,"%.3f", price);
        price = Double.valueOf(tr);
        return price;
    }

    public Double getVolume() {
        return volume;
    }

    public String getDescription() {
        return description;
    }

    public String getTableNote() {
        return tableNote;
    }

    public String getVariableWeight() {
        return variableWeight;
    }

    public String getGroup() {
        return group;
    }

    public String getReport() {
        return report;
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
     * Field-by-field copy. Reading the price through getPrice also rounds the source's
     * own stored price.
     */
    public Product(Product p)
    {
        this.id=p.getId();
        this.groupId=p.getGroupId();
        this.classId=p.getClassId();
        this.standardWeight=p.getStandardWeight();
        this.maxDiscount=p.getMaxDiscount();
        this.promoDiscount=p.getPromoDiscount();
        this.presentation=p.getPresentation();
        this.price=p.getPrice();
        this.volume=p.getVolume();
        this.subclassId=p.getSubclassId();
        this.description=p.getDescription();
        this.tableNote=p.getTableNote();
        this.variableWeight=p.getVariableWeight();
        this.group=p.getGroup();
        this.report=p.getReport();
        this.reference=p.getReference();
        this.ncm=p.getNcm();
        this.active=p.isActive();
        this.validateStock=p.validateStock;
        this.unidade=p.unidade;
    }
    /**
     * Changes the given product in place and returns that same instance.
     */
    public static Product applyPricing(Cliente cliente, Product product, Context context){
        Empresa empresa= EmpresaDao.getInstance(context).loadLocal();

        Double price = product.getPrice();
        // When the customer's tipoPessoa is "F" (any case), the price grows by the company
        // percentage of itself: a price of 10 at 5 percent gives 10 + 10 * 5 / 100 = 10.5.
        if (cliente.getPessoa().equalsIgnoreCase("F") && empresa!=null) {
            price = product.getPrice() + (product.getPrice() * empresa.getPercentualAcrescimo() / 100);
        }

        Double maxDiscount = product.getMaxDiscount();

        //verifica se há tabela de preço para o cliente e o produto
        SalesOrderService ss = new SalesOrderService();
        // If a price rule exists for this customer and product, its discount replaces the maximum
        // discount.
        Venda s =ss.findPriceRuleForOrder(context,cliente.getCodigoCliente(),product.getId());

        if (s!=null)
        {
            maxDiscount =s.getTotal();
        }else {
            // Without a rule, a company somarDescontos of "S" (any case) makes it the maximum plus
            // the promotional discount, for example 20 + 8 = 28.
            if (empresa != null && empresa.getSomarDescontos().equalsIgnoreCase("S")) {
                //aqui, verifica se usa preco de custo
                maxDiscount = product.getMaxDiscount() + product.getPromoDiscount();
            }
        }
        product.setPrice(price);
        product.setMaxDiscount(maxDiscount);

        return product;
    }
}
