/*
 * Adds a client id, a sent flag, a message and a segment to the shared registration fields, and
 * carries an order through an Android Parcel as a 21-string array. writeToParcel and the Parcel
 * constructor must agree index by index, and CREATOR is how Android rebuilds a Pedido from a
 * parcel. getStatusEnvio turns the sent flag into a display label.
 */
package com.cyvevel.makrovendas.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Pedido extends Cadastro implements Parcelable {
    private int idCliente;
    private boolean enviado;
    private String mensagem;
    private String segmento;

    @Override
    public int describeContents() {
        return 0;
    }

    public Pedido() {

    }

    public void setIdCliente(int idCliente) {
        this.idCliente = idCliente;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getMensagem() {
        return mensagem;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public boolean getEnviado() {
        return enviado;
    }

    /**
     * Example: enviado true gives "Enviado", and the default false gives "Não Enviado".
     */
    public String getStatusEnvio() {
        return enviado ? "Enviado" : "Não Enviado";
    }

    public void setEnviado(boolean enviado) {
        this.enviado = enviado;
    }

    public String getSegmento() {
        return segmento;
    }

    public void setSegmento(String segmento) {
        this.segmento = segmento;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout carries idCliente and enviado first, then the same inherited fields as
        // Cliente except that index 6 holds complemento; mensagem and segmento are not written, so
        // they come back null.
        dest.writeStringArray(new String[] {
                "" + this.idCliente,
                "" + this.enviado,

                this.endereco,
                this.email,
                this.bairro,
                this.nome,
                this.complemento,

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
                this.uf});

    }

    public Pedido(Parcel in) {
        // O construtor deve ler as propriedades na ordem em que foram escritas!
        String[] data = new String[21];
        // The array must hold exactly the 21 strings written; Android's Parcel throws when the
        // lengths differ.
        in.readStringArray(data);
        this.idCliente = Integer.parseInt(data[0]);
        // enviado comes back true only if index 1 holds "true" in any letter case, which
        // writeToParcel produces from a true flag.
        this.enviado = Boolean.parseBoolean(data[1]);

        this.endereco = data[2];
        this.email = data[3];
        this.bairro = data[4];
        this.nome = data[5];
        this.complemento = data[6];

        this.nomeFantasia = data[7];
        this.observacao = data[8];
        // Example: limite 1500.0 is written as "1500.0" and read back as 1500.0; a null limite is
        // written as null and read as null.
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
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Pedido createFromParcel(Parcel in) {
            return new Pedido(in);
        }

        public Pedido[] newArray(int size) {
            return new Pedido[size];
        }
    };
}
