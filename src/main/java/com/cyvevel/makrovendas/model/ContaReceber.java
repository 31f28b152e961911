/*
 * Plain mutable record of one activity entry, with its type codes, timestamp, optional position,
 * free text and the client and seller codes; it has no logic beyond getters and setters, and
 * nothing is validated or copied.
 */
package com.cyvevel.makrovendas.model;

import java.util.Date;

/**
 * A seller's activity (atividade_vendedor): what was done (tipoAtividade, tipoRegistro,
 * referencia), when and where, for which client and by which seller.
 */
public class ContaReceber {
    private int codigoCliente;
    /**
     * tipoAtividade and tipoRegistro are plain int codes with no range checks here; unset, they
     * read 0.
     */
    private int tipoAtividade;
    private int tipoRegistro;
    /**
     * setDataHora stores the caller's Date object itself, so mutating that Date afterwards also
     * changes this record's timestamp.
     */
    private Date dataHora;
    /**
     * longitude and latitude are boxed and start null, so callers that unbox them must check first.
     */
    private Double longitude;
    private Double latitude;
    private String observacao;
    /**
     * referencia, codCliente and codigoVendedor are longs that read 0 until set, so here a 0
     * cannot be told apart from a missing value.
     */
    private long referencia;
    private long codCliente;
    private long codigoVendedor;

    public int getCodigoCliente() {
        return codigoCliente;
    }

    public void setTipoAtividade(int tipoAtividade) {
        this.tipoAtividade = tipoAtividade;
    }

    public void setCodCliente(long codCliente) {
        this.codCliente = codCliente;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    public long getCodCliente() {
        return codCliente;
    }

    public void setTipoRegistro(int tipoRegistro) {
        this.tipoRegistro = tipoRegistro;
    }

    public void setCodigoVendedor(long codigoVendedor) {
        this.codigoVendedor = codigoVendedor;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public long getCodigoVendedor() {
        return codigoVendedor;
    }

    public void setReferencia(long referencia) {
        this.referencia = referencia;
    }

    public int getTipoAtividade() {
        return tipoAtividade;
    }

    public int getTipoRegistro() {
        return tipoRegistro;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public String getObservacao() {
        return observacao;
    }

    public long getReferencia() {
        return referencia;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }
}
