/*
 * Holds a company's registration data and sales settings as mutable fields with plain accessors.
 * Most fields start null and the ints start at 0, but observacao and contato start as the empty
 * string. getContato also turns a stored null into "", so it is the only String getter here that
 * never returns null. Settings such as diasBloqueio, somarDescontos and vendedorAlteraPlano stay
 * raw strings that nothing here parses.
 */
package com.cyvevel.makrovendas.model;

public class Empresa {
    private int codigoEmpresa;
    private String razaoSocial;
    /**
     * diasBloqueio is kept as text and never parsed here, so any numeric meaning is left to the
     * caller.
     */
    private String diasBloqueio;
    /**
     * Starts as "" so a freshly built company has an empty, not null, observation.
     */
    private String observacao = "";
    private String cnpj;
    private String nomeFantasia;
    private String telefone;
    private String vendedorAlteraPlano;
    private String email;
    private String bairro;
    private String cidade;
    private int codigoCidade;
    private String uf;
    private String cep;
    /**
     * somarDescontos is a raw string; no method here interprets its value.
     */
    private String somarDescontos;
    private String complemento;
    /**
     * Starts as "" like observacao, and getContato also maps a later null back to "".
     */
    private String contato = "";
    /**
     * percentualAcrescimo is boxed with no default, so getPercentualAcrescimo returns null until it
     * is set.
     */
    private Double percentualAcrescimo;

    public String getSomarDescontos() {
        return somarDescontos;
    }

    public void setCodigoEmpresa(int codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public void setPercentualAcrescimo(Double percentualAcrescimo) {
        this.percentualAcrescimo = percentualAcrescimo;
    }

    public void setSomarDescontos(String somarDescontos) {
        this.somarDescontos = somarDescontos;
    }

    public String getUf() {
        return uf;
    }

    public void setCodigoCidade(int codigoCidade) {
        this.codigoCidade = codigoCidade;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    /**
     * Unlike getContato, this returns null if setObservacao(null) was called.
     */
    public String getObservacao() {

        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public void setRazaoSocial(String razaoSocial) {

        this.razaoSocial = razaoSocial;
    }

    public String getDiasBloqueio() {
        return diasBloqueio;
    }

    public void setDiasBloqueio(String diasBloqueio) {
        this.diasBloqueio = diasBloqueio;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getVendedorAlteraPlano() {
        return vendedorAlteraPlano;
    }

    public void setVendedorAlteraPlano(String vendedorAlteraPlano) {
        this.vendedorAlteraPlano = vendedorAlteraPlano;
    }

    public Double getPercentualAcrescimo() {
        return percentualAcrescimo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getCodigoEmpresa() {
        return codigoEmpresa;
    }


    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getEmail() {

        return email;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getBairro() {

        return bairro;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    public String getCidade() {
        return cidade;
    }

    public int getCodigoCidade() {
        return codigoCidade;
    }

    /**
     * Example: after setContato(null) this returns "" rather than null, so callers can call string
     * methods on the result without a check.
     */
    public String getContato() {
        return contato != null ? contato : "";
    }
}
