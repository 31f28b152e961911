/*
 * Plain record of a sale: its code, number, issue and delivery dates, client and seller ids,
 * optional linked Cliente and Product objects and a boxed total. Nothing here ties idCliente to
 * cliente or computes total from the product. Callers set each field separately, and the accessors
 * only store and return them.
 */
package com.cyvevel.makrovendas.model;

import java.util.Date;

public class Venda {

    private long codigo;
    private String numero;
    private Date dataEmissao;
    private String observacao;
    private Date dataEntrega;
    private long idCliente;
    private long idVendedor;
    /**
     * cliente and mercadoria hold the caller's objects themselves, so changes made to them
     * elsewhere show through this sale.
     */
    private Cliente cliente;
    private Product mercadoria;
    /**
     * total is boxed and null until setTotal is called, so callers must check it before unboxing.
     */
    private Double total;

    public long getCodigo() {
        return codigo;
    }

    public void setCodigo(long codigo) {
        this.codigo = codigo;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public void setMercadoria(Product mercadoria) {
        this.mercadoria = mercadoria;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setDataEmissao(Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public String getNumero() {
        return numero;
    }

    public void setIdCliente(long idCliente) {
        this.idCliente = idCliente;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setDataEntrega(Date dataEntrega) {
        this.dataEntrega = dataEntrega;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setIdVendedor(long idVendedor) {
        this.idVendedor = idVendedor;
    }

    public Double getTotal() {

        return total;
    }

    public Date getDataEmissao() {
        return dataEmissao;
    }

    public Date getDataEntrega() {
        return dataEntrega;
    }

    public long getIdCliente() {
        return idCliente;
    }

    public long getIdVendedor() {
        return idVendedor;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public Product getMercadoria() {
        return mercadoria;
    }
}
