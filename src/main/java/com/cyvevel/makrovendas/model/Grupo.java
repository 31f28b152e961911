/*
 * Pairs a numeric group code with its description through plain accessors; codigo reads 0 and
 * descricao null until they are set.
 */
package com.cyvevel.makrovendas.model;

public class Grupo {
    private int codigo;
    private String descricao;

    public int getCodigo() {
        return codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

}
