/*
 * Holds the registration data shared by records such as clients and orders, as mutable protected
 * fields with plain getters and setters. It declares Parcelable but leaves describeContents and
 * writeToParcel to concrete subclasses. Each subclass reads and writes these fields directly in
 * its own fixed positional string layout, so which fields survive a parcel depends on the
 * subclass. Setters store what they receive without checks; boxed Double fields stay null and int
 * fields stay 0 until set.
 */
package com.cyvevel.makrovendas.model;

import android.os.Parcelable;

public abstract class Cadastro implements Parcelable {
    /**
     * Both Cliente and Pedido put codigo as text at index 15 of their parcel arrays and read it
     * back with Integer.parseInt, so both layouts carry this identifier.
     */
    protected int codigo;
    protected String nome;
    protected int status;
    /**
     * status, tipo and ordem are primitive ints, so an unset value reads as 0 rather than null;
     * neither Cliente's nor Pedido's parcel layout includes them, so they come back as 0 after
     * unparcelling.
     */
    protected int tipo;
    protected int ordem;
    protected String email;
    protected String telefone;
    protected String celular;
    protected String cep;
    protected String endereco;
    protected String numero;
    protected String bairro;
    protected String cidade;
    protected String uf;
    /**
     * complemento rides in Pedido's parcel at index 6, while Cliente's layout puts apelido at that
     * index, so a Cliente's complemento comes back null from a parcel.
     */
    protected String complemento;

    protected String nomeFantasia;
    protected String documento;
    protected String observacao;
    /**
     * limite and saldo go through a parcel as text, or as null when unset.
     */
    protected Double limite;
    protected Double saldo;
    protected String contato;
    protected String fax;
    /**
     * vendedor, unidade and faixa hold the caller's object itself, so later changes to that object
     * show through here; neither parcel layout writes them, so they come back null.
     */
    protected Vendedor vendedor;
    protected Unidade unidade;
    protected Contact faixa;
    /**
     * cnpj, cpf, identidade, inscricao and pessoa are kept as raw strings with no formatting or
     * checks here, and neither parcel layout writes them.
     */
    protected String cnpj;
    protected String cpf;
    protected String identidade;
    protected String inscricao;
    protected String pessoa;
    /**
     * latitude and longitude are boxed and start null, so callers must check them before unboxing
     * into double arithmetic; neither parcel layout writes them.
     */
    protected Double latitude;
    protected Double longitude;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setUnidade(Unidade unidade) {
        this.unidade = unidade;
    }

    public void setVendedor(Vendedor vendedor) {
        this.vendedor = vendedor;
    }

    public void setFaixa(Contact faixa) {
        this.faixa = faixa;
    }

    public void setLimite(Double limite) {
        this.limite = limite;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNome() {
        return nome;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSaldo(Double saldo) {
        this.saldo = saldo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getCelular() {
        return celular;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getCep() {
        return cep;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getNumero() {
        return numero;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getBairro() {
        return bairro;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getCidade() {
        return cidade;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getUf() {
        return uf;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getComplemento() {
        return complemento;
    }


    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }


    public int getStatus() {
        return status;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public int getTipo() {
        return tipo;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }



    public void setContato(String contato) {
        this.contato = contato;
    }

    public String getDocumento() {
        return documento;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    /**
     * Returns null when limite was never set or was null on the writing side of a parcel; unboxing
     * it without a check throws NullPointerException.
     */
    public Double getLimite() {
        return limite;
    }


    /**
     * Follows the same null rule as getLimite: a null saldo is written to a parcel as null and
     * read back as null.
     */
    public Double getSaldo() {
        return saldo;
    }


    public String getObservacao() {
        return observacao;
    }


    public Vendedor getVendedor() {
        return vendedor;
    }

    public Unidade getUnidade() {
        return unidade;
    }


    public String getContato() {
        return contato;
    }

    public String getFax() {
        return fax;
    }

    public Contact getFaixa() {
        return faixa;
    }

    public int getOrdem() {
        return ordem;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getIdentidade() {
        return identidade;
    }

    public void setIdentidade(String identidade) {
        this.identidade = identidade;
    }

    public String getInscricao() {
        return inscricao;
    }

    public void setInscricao(String inscricao) {
        this.inscricao = inscricao;
    }

    public String getPessoa() {
        return pessoa;
    }

    public void setPessoa(String pessoa) {
        this.pessoa = pessoa;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
