/*
 * Extends the shared registration fields with credit limits, a billing day, minimum-order rules,
 * references and location codes, and carries the record through an Android Parcel as one String
 * array. writeToParcel turns each value into text at a fixed index, and the Parcel constructor
 * reads the same indexes back, parsing numbers and booleans. CREATOR is how Android rebuilds a
 * Cliente. The two sides share only that positional layout, so adding, removing or moving a field
 * means changing both together, along with the array size.
 */
package com.cyvevel.makrovendas.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Client record extending Cadastro. It keeps its own codigoCliente and limiteCredito beside the
 * inherited codigo and limite, and nothing links each pair.
 */
public class Cliente extends Cadastro {
    /**
     * Written as text at index 0 and rebuilt with Long.parseLong, so a code beyond the int range,
     * for example 9000000000, round-trips exactly, unlike the inherited int codigo.
     */
    private long codigoCliente;
    private String referencia;
    private String referenciaComercial;
    private String bancoRef;
    private int diaVencimento;
    private int flagPedidoMinimo;
    /**
     * Travels as "true" or "false" through string concatenation; Boolean.parseBoolean on the
     * reading side returns true only for "true" in any letter case, so anything else becomes
     * false.
     */
    private boolean bloqueado;
    private Double limiteCredito;
    private Double valorPedidoMinimo;
    private Sale ultimaVenda;
    /**
     * situacaoSefaz is a short, so callers passing an int to the setter must cast.
     */
    private short situacaoSefaz;
    /**
     * codigoCidade, codigoBairro and rota are ints written at indexes 29 to 31 and parsed back
     * with Integer.parseInt; an unset value travels as "0".
     */
    private int codigoCidade;
    private int codigoBairro;
    private int rota;

    private Unit planoPagamento;
    private String empresaTrabalho;
    private String profissao;
    private String apelido;

    /**
     * Leaves ints at 0, bloqueado false and every reference, including the boxed doubles, null;
     * writeToParcel still works on such an object because the doubles are guarded and null strings
     * are allowed in the array.
     */
    public Cliente() {

    }

    public int getDiaVencimento() {
        return diaVencimento;
    }

    public boolean getBloqueado() {
        return bloqueado;
    }

    public Double getLimiteCredito() {
        return limiteCredito;
    }

    public String getReferencia() {
        return referencia;
    }



    public String getReferenciaComercial() {
        return referenciaComercial;
    }

    public String getBancoRef() {
        return bancoRef;
    }

    public Unit getPlanoPagamento() {
        return planoPagamento;
    }

    public String getEmpresaTrabalho() {
        return empresaTrabalho;
    }


    public Sale getUltimaVenda() {
        return ultimaVenda;
    }

    public String getProfissao() {
        return profissao;
    }

    public short getSituacaoSefaz() {
        return situacaoSefaz;
    }

    public Double getValorPedidoMinimo() {
        return valorPedidoMinimo;
    }

    public int getFlagPedidoMinimo() {
        return flagPedidoMinimo;
    }





    public void setCodigoCliente(long codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setUltimaVenda(Sale ultimaVenda) {
        this.ultimaVenda = ultimaVenda;
    }

    public void setPlanoPagamento(Unit planoPagamento) {
        this.planoPagamento = planoPagamento;
    }

    public void setSituacaoSefaz(short situacaoSefaz) {
        this.situacaoSefaz = situacaoSefaz;
    }

    public void setBloqueado(boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public void setLimiteCredito(Double limiteCredito) {
        this.limiteCredito = limiteCredito;
    }

    public void setValorPedidoMinimo(Double valorPedidoMinimo) {
        this.valorPedidoMinimo = valorPedidoMinimo;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setDiaVencimento(int diaVencimento) {
        this.diaVencimento = diaVencimento;
    }

    public void setFlagPedidoMinimo(int flagPedidoMinimo) {
        this.flagPedidoMinimo = flagPedidoMinimo;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public void setReferenciaComercial(String referenciaComercial) {
        this.referenciaComercial = referenciaComercial;
    }

    public void setBancoRef(String bancoRef) {
        this.bancoRef = bancoRef;
    }

    public void setEmpresaTrabalho(String empresaTrabalho) {
        this.empresaTrabalho = empresaTrabalho;
    }

    public void setProfissao(String profissao) {
        this.profissao = profissao;
    }



    /**
     * Example: limiteCredito 2500.0 becomes "2500.0" at index 26 and Double.valueOf restores
     * 2500.0; situacaoSefaz 3 becomes "3" at index 28 and Short.parseShort restores it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the inherited address, contact, limite, saldo and codigo fields, apelido and the
        // client's own fields; ultimaVenda and planoPagamento are not written and come back null.
        // A null limite, saldo, limiteCredito or valorPedidoMinimo travels as null.
        dest.writeStringArray(new String[] {
                "" + this.codigoCliente,
                "" + this.bloqueado,

                this.endereco,
                this.email,
                this.bairro,
                this.nome,
                this.apelido,

                this.nomeFantasia,
                this.observacao,
                this.limite == null ? null : "" + this.limite,

                this.numero,
                this.saldo == null ? null : "" + this.saldo,
                this.contato,
                this.fax,

                cep,
                "" + this.codigo,

                this.documento,
                this.celular,
                this.telefone,

                this.cidade,
                this.uf,

                this.referencia,
                this.referenciaComercial,
                this.bancoRef,
                "" + this.diaVencimento,
                "" + this.flagPedidoMinimo,
                this.limiteCredito == null ? null : "" + this.limiteCredito,
                this.valorPedidoMinimo == null ? null : "" + this.valorPedidoMinimo,
                "" + this.situacaoSefaz,
                "" + this.codigoCidade,
                "" + this.codigoBairro,
                "" + this.rota,
                this.empresaTrabalho,
                this.profissao});

    }

    public Cliente(Parcel in) {
        // O construtor deve ler as propriedades na ordem em que foram escritas!
        String[] data = new String[34];
        // readStringArray fills this pre-sized array, so its length of 34 must equal the number of
        // strings writeToParcel wrote; Android's Parcel throws when the lengths differ.
        in.readStringArray(data);
        // Primitive fields are never written as null, so their parse calls do not meet null input;
        // only the boxed doubles at indexes 9, 11, 26 and 27 need the null checks below.
        this.codigoCliente = Long.parseLong(data[0]);
        this.bloqueado = Boolean.parseBoolean(data[1]);

        this.endereco = data[2];
        this.email = data[3];
        this.bairro = data[4];
        this.nome = data[5];
        this.apelido = data[6];

        this.nomeFantasia = data[7];
        this.observacao = data[8];
        this.limite = data[9] == null ? null : Double.valueOf(data[9]);

        this.numero = data[10];
        this.saldo = data[11] == null ? null : Double.valueOf(data[11]);
        this.contato = data[12];
        this.fax = data[13];

        this.cep = data[14];
        this.codigo = Integer.parseInt(data[15]);

        this.documento = data[16];
        this.celular = data[17];
        this.telefone = data[18];

        this.cidade = data[19];
        this.uf = data[20];

        this.referencia = data[21];
        this.referenciaComercial = data[22];
        this.bancoRef = data[23];
        this.diaVencimento = Integer.parseInt(data[24]);
        this.flagPedidoMinimo = Integer.parseInt(data[25]);
        this.limiteCredito = data[26] == null ? null : Double.valueOf(data[26]);
        this.valorPedidoMinimo = data[27] == null ? null : Double.valueOf(data[27]);
        this.situacaoSefaz = Short.parseShort(data[28]);
        this.codigoCidade = Integer.parseInt(data[29]);
        this.codigoBairro = Integer.parseInt(data[30]);
        this.rota = Integer.parseInt(data[31]);
        this.empresaTrabalho = data[32];
        this.profissao = data[33];
    }

    /**
     * Android looks up this public static CREATOR field when unparcelling; createFromParcel hands
     * the parcel to the constructor above, and newArray allocates typed arrays for parcelled
     * arrays of clients.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Cliente createFromParcel(Parcel in) {
            return new Cliente(in);
        }

        public Cliente[] newArray(int size) {
            return new Cliente[size];
        }
    };

    public long getCodigoCliente() {
        return codigoCliente;
    }

    public int getCodigoCidade() {
        return codigoCidade;
    }

    public void setCodigoCidade(int codigoCidade) {
        this.codigoCidade = codigoCidade;
    }

    public int getCodigoBairro() {
        return codigoBairro;
    }

    public void setCodigoBairro(int codigoBairro) {
        this.codigoBairro = codigoBairro;
    }

    public int getRota() {
        return rota;
    }

    public void setRota(int rota) {
        this.rota = rota;
    }
}
