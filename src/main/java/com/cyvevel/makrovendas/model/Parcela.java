/*
 * Plain record of one installment of a receivable: its code, installment number, client code,
 * amount, document, due date, payment date and note. All are set and read through accessors, with
 * no checks or derived values.
 */
package com.cyvevel.makrovendas.model;

import java.util.Date;

public class Parcela {
    private long codigo;
    private long numeroParcela;
    private long codigoCliente;
    /**
     * valor is boxed and null until set, so code that sums installments must check it before
     * unboxing.
     */
    private Double valor;
    private String documento;
    private Date vencimento;
    /**
     * dataPagamento stays null until set; like vencimento, the setter keeps the caller's Date
     * object itself rather than a copy.
     */
    private Date dataPagamento;
    private String observacao;

    public long getCodigo() {
        return codigo;
    }

    public void setVencimento(Date vencimento) {
        this.vencimento = vencimento;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public void setCodigo(long codigo) {
        this.codigo = codigo;
    }

    public long getNumeroParcela() {
        return numeroParcela;
    }

    public void setDataPagamento(Date dataPagamento) {
        this.dataPagamento = dataPagamento;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setNumeroParcela(long numeroParcela) {
        this.numeroParcela = numeroParcela;
    }

    public Double getValor() {

        return valor;
    }

    public void setCodigoCliente(long codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public long getCodigoCliente() {
        return codigoCliente;
    }

    public String getDocumento() {
        return documento;
    }

    public String getObservacao() {
        return observacao;
    }


    public Date getVencimento() {
        return vencimento;
    }

    public Date getDataPagamento() {
        return dataPagamento;
    }
}
