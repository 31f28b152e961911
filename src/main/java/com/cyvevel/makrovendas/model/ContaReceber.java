package com.cyvevel.makrovendas.model;

import java.util.Date;

/**
 * Receivable record holding installment number, due date, amounts and three long timestamps.
 * Nothing here checks how the timestamps relate to each other.
 */
public class ContaReceber {
    /**
     * Has only a getter. No code in this class assigns it, so a new instance reports 0.
     */
    private int codigoCliente;
    private int situacao;
    private int parcela;
    private Date vencimento;
    /**
     * valor and valorPago are boxed and start null, so callers that unbox them must check first.
     */
    private Double valor;
    private Double valorPago;
    private String observacao;
    private long criadoEm;
    private long alteradoEm;
    private long sincronizadoEm;

    public int getCodigoCliente() {
        return codigoCliente;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public void setAlteradoEm(long alteradoEm) {
        this.alteradoEm = alteradoEm;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setVencimento(Date vencimento) {
        this.vencimento = vencimento;
    }

    public long getAlteradoEm() {
        return alteradoEm;
    }

    public void setParcela(int parcela) {
        this.parcela = parcela;
    }

    public void setSincronizadoEm(long sincronizadoEm) {
        this.sincronizadoEm = sincronizadoEm;
    }

    public void setValorPago(Double valorPago) {
        this.valorPago = valorPago;
    }

    public long getSincronizadoEm() {
        return sincronizadoEm;
    }

    public void setCriadoEm(long criadoEm) {
        this.criadoEm = criadoEm;
    }

    public int getSituacao() {
        return situacao;
    }

    public int getParcela() {
        return parcela;
    }

    public Date getVencimento() {
        return vencimento;
    }

    public String getObservacao() {
        return observacao;
    }

    public long getCriadoEm() {
        return criadoEm;
    }

    public Double getValor() {
        return valor;
    }

    public Double getValorPago() {
        return valorPago;
    }
}
