/*
 * Holds a sector's code and name; toString returns the bare name, so string conversion of a Setor
 * shows that name and returns null while nome is unset.
 */
package com.cyvevel.makrovendas.model;

public class Setor {
    private int codigo;
    private String nome;

    public int getCodigo() {
        return codigo;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    @Override
    public String toString () {
        return nome;
    }
}
