/*
 * Owns the app's local SQLite database. getInstance hands out one shared helper, and onCreate lays
 * down the version 4 schema plus the seeded licence row. onUpgrade brings older installs forward
 * step by step. The two database getters add a reference on each call, so the DAOs, which each
 * close what they open, never close the connection under one another. Fresh installs never pass
 * through onUpgrade, so every column or table an upgrade step adds must also appear in onCreate
 * for both paths to end with the same schema.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shared SQLiteOpenHelper for "MkrVendas.db". onCreate builds the full schema on a fresh install,
 * and onUpgrade adds what each version after the installed one introduced.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set on the first getInstance call and kept for the life of the process; Context arguments
     * passed in later calls are ignored.
     */
    private static DatabaseHelper instance;

    /**
     * Passed to SQLiteOpenHelper at construction; raising it makes the next open of an older file
     * run onUpgrade from the stored version. Changing this field after the shared helper exists
     * has no effect on that helper.
     */
    public static int version = 4;

    /**
     * Public, so callers can build their own helpers; getInstance is how the DAOs here share one.
     */
    public DatabaseHelper(Context context) {
        super(context, "MkrVendas.db", null, version);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * The DAOs close the database after use, often on different threads. Each caller takes its
     * own reference, so its close() gives back only that one and the database stays open for the
     * others.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // super returns the helper's cached connection, and acquireReference raises its count by
        // one. Each SQLiteDatabase.close() lowers the count by one, so the real close happens only
        // when the last holder closes. A caller that never closes keeps the count above zero.
        SQLiteDatabase db = super.getWritableDatabase();
        db.acquireReference();
        return db;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // SQLiteOpenHelper usually hands back the same writable connection here, so the same
        // one-reference-per-call rule applies and callers must close what they get.
        SQLiteDatabase db = super.getReadableDatabase();
        db.acquireReference();
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key, so SQLite does not limit the table to a single row of company settings;
        // the flag columns are stored as TEXT.
        db.execSQL("CREATE TABLE empresa " +
                "(" +
                "bloquear_desconto_pf TEXT," +
                "bloquear_vendas_cliente_devedor TEXT," +
                "bloquer_vendas_sem_estoque TEXT," +
                "bloquear_vendas_cliente_bloqueado TEXT," +
                "cnpj TEXT," +
                "nome_fantasia TEXT," +
                "razao TEXT," +
                "email TEXT,"+
                "senha_email TEXT,"+
                "servidor_smtp TEXT,"+
                "smtp_porta INTEGER,"+
                "numero_vendas_para_palm INTEGER,"+
                "perc_acrescimo_pf REAL,"+
                "tipo_acrescimo TEXT,"+
                "somar_desc_palm TEXT,"+
                "validar_gps_palm TEXT,"+
                "enviar_email_vendas_palm TEXT,"+
                "validar_limite_cliente TEXT" +
                ")");
        db.execSQL("CREATE TABLE grupo (" +
                "cod_grupo INTEGER PRIMARY KEY," +
                "descricao TEXT)");
        db.execSQL("CREATE TABLE bairro (" +
                "cod_bairro INTEGER PRIMARY KEY," +
                "descricao TEXT)");
        db.execSQL("CREATE TABLE cidade (" +
                "cod_cidade INTEGER PRIMARY KEY," +
                "descricao TEXT)");
        db.execSQL("CREATE TABLE classe (" +
                "cod_classe INTEGER PRIMARY KEY," +
                "descricao TEXT)");
        db.execSQL("CREATE TABLE sub_classe (" +
                "cod_sub_classe INTEGER PRIMARY KEY," +
                "descricao TEXT)");
        // id_cliente INTEGER PRIMARY KEY is an alias for the rowid, so NewClientDao can insert
        // without it and SQLite picks the next key.
        db.execSQL("CREATE TABLE cliente_novo ("+
                "id_cliente INTEGER PRIMARY KEY,"+
                "nome_fantasia TEXT," +
                "razao TEXT,"+
                "pessoa TEXT,"+
                "cnpj TEXT,"+
                "cpf TEXT,"+
                "identidade TEXT,"+
                "inscricao TEXT,"+
                "seg_area TEXT,"+
                "cep TEXT,"+
                "logradouro TEXT,"+
                "num_endereco INTEGER,"+
                "compl_endereco TEXT,"+
                "bairro TEXT,"+
                "cidade TEXT,"+
                "tel_1 TEXT,"+
                "tel_2 TEXT,"+
                "email TEXT,"+
                "latitude REAL,"+
                "longitude REAL,"+
                "uf TEXT,"+
                "enviado NUMERIC " +
                ");");
        db.execSQL("CREATE TABLE plano_pgto (" +
                "cod_plano_pgto INTEGER PRIMARY KEY," +
                "descricao TEXT," +
                "prazo_medio REAL" +
                ")");
        // email, situacao_sefaz, rota, pedido_minimo and flag_pedido_minimo are the columns the
        // version 2 and 3 upgrade steps add. They are listed here so new and upgraded installs
        // agree.
        db.execSQL("CREATE TABLE cliente (" +
                "cod_cliente INTEGER PRIMARY KEY," +
                "cod_bairro INTEGER," +
                "cod_plano_pgto INTEGER," +
                "cod_cidade INTEGER," +
                "nome_fantasia TEXT," +
                "razao TEXT," +
                "cnpj TEXT,"+
                "bloqueado TEXT," +
                "devedor NUMERIC," +
                "especial TEXT," +
                "identidade TEXT," +
                "cep TEXT," +
                "inscricao TEXT,"+
                "situacao_sefaz INTEGER," +
                "limite_venda REAL," +
                "logradouro TEXT," +
                "num_endereco TEXT,"+
                "pessoa TEXT," +
                "tel_1 TEXT," +
                "tel_2 TEXT," +
                "boleta TEXT,"+
                "carteira TEXT,"+
                "cpf TEXT,"+
                "forma_pgto TEXT,"+
                "latitude REAL,"+
                "longitude REAL,"+
                "email TEXT,"+
                "ultima_venda TEXT," +
                "rota INTEGER," +
                "pedido_minimo REAL," +
                "flag_pedido_minimo INTEGER); ");

        db.execSQL("CREATE TABLE conta_receber ("+
                "cod_cliente INTEGER REFERENCES cliente," +
                "dt_faturamento TEXT,"+
                "dt_vencimento TEXT,"+
                "forma_pgto TEXT,"+
                "origem TEXT,"+
                "parcela INTEGER," +
                "pedido INTEGER," +
                "valor REAL);");

        db.execSQL("CREATE TABLE mercadoria (" +
                "cod_mercadoria INTEGER PRIMARY KEY," +
                "cod_classe INTEGER," +
                "cod_grupo INTEGER," +
                "cod_sub_classe INTEGER," +
                "apresentacao REAL," +
                "desconto_maximo REAL," +
                "desconto_promocao REAL," +
                "descricao TEXT," +
                "obs_tabela TEXT,"+
                "controle_carcaca TEXT,"+
                "controle_caixaria TEXT," +
                "peso_padrao REAL," +
                "peso_variavel TEXT," +
                "preco REAL," +
                "relatorio TEXT," +
                "unidade TEXT," +
                "validar_estoque_palm TEXT," +
                "volume REAL" +
                ")");
        db.execSQL("CREATE TABLE vendedor (" +
                "cod_vendedor INTEGER PRIMARY KEY," +
                "nome TEXT," +
                "horas_sinc_palm NUMERIC," +
                "dt_ultima_sinc TEXT," +
                "ultimo_pedido INTEGER);");
        db.execSQL("CREATE TABLE atividade_vendedor (" +
                "cod_atividade_vendedor INTEGER PRIMARY KEY,"+
                "cod_cliente INTEGER, "+
                "cod_vendedor INTEGER, "+
                "latitude REAL, "+
                "longitude REAL, "+
                "dt_hora TEXT," +
                "obs TEXT," +
                "referencia INTEGER,"+
                "tipo_atividade INTEGER,"+
                "tipo_registro INTEGER); ");
        db.execSQL("CREATE TABLE chave_preco (" +
                "cod_chave_preco INTEGER PRIMARY KEY," +
                "cod_cliente INTEGER," +
                "cod_mercadoria INTEGER," +
                "desconto_venda NUMERIC," +
                "criado_por TEXT," +
                "situacao TEXT," +
                "inicio_validade TEXT," +
                "fim_validade TEXT);");
        // num_pedido is the rowid alias, so a row inserted without it gets a number generated by
        // SQLite.
        db.execSQL("CREATE TABLE pedido (" +
                "num_pedido INTEGER PRIMARY KEY," +
                "cod_cliente INTEGER," +
                "cod_plano_pgto INTEGER," +
                "cod_vendedor INTEGER," +
                "dt_entrega TEXT," +
                "dt_hora_venda TEXT," +
                "desconto_venda REAL," +
                "forma_pgto TEXT," +
                "justificativa TEXT," +
                "obs TEXT," +
                "situacao TEXT," +
                "tipo_pedido TEXT," +
                "valor REAL" +
                "); ");
        // No key of its own: items link to an order only through num_pedido, and SQLite accepts
        // duplicate num_pedido and cod_mercadoria pairs.
        db.execSQL("CREATE TABLE item_pedido (" +
                "cod_mercadoria INTEGER," +
                "num_pedido INTEGER," +
                "preco_venda REAL," +
                "preco_tabela REAL," +
                "quantidade REAL," +
                "sub_total REAL," +
                "tipo_pedido TEXT," +
                "volume INTEGER" +
                "); ");
        db.execSQL("CREATE TABLE visita (" +
                "cod_visita INTEGER PRIMARY KEY," +
                "cod_cliente INTEGER," +
                "cod_vendedor INTEGER," +
                "data TEXT," +
                "enviada NUMERIC," +
                "latitude REAL," +
                "longitude REAL," +
                "motivo TEXT," +
                "situacao TEXT," +
                "codigo_tipo INTEGER" +
                "); ");
        // No key column, so SQLite itself would accept more rows than the seeded one.
        db.execSQL("CREATE TABLE licenca (codigo INTEGER,"+
                "identificador TEXT,"+
                "tipo_usuario TEXT,"+
                "situacao TEXT,"+
                "config_url TEXT,"+
                "config_url_local TEXT,"+
                "observacao TEXT,"+
                "fabricante TEXT,"+
                "modelo TEXT,"+
                "data_inicio TEXT,"+
                "versao TEXT,"+
                "config_empresa INTEGER,"+
                "nome_empresa TEXT,"+
                "config_vendedor INTEGER,"+
                "imprime_vendas TEXT,"+
                "mensagem TEXT);");
        // Seeds the device's local licence row (CONVIDADO), which LicencaDao.update and findByIdentificador need.
        db.execSQL(LicencaDao.INSERT_SQL);
        // Same order shape as pedido, but without dt_entrega, tipo_pedido or valor, and with
        // subtotal in their place.
        db.execSQL("CREATE TABLE todos_pedidos (" +
                "num_pedido INTEGER PRIMARY KEY," +
                "cod_cliente INTEGER," +
                "cod_plano_pgto INTEGER," +
                "cod_vendedor INTEGER," +
                "dt_hora_venda TEXT," +
                "desconto_venda REAL," +
                "forma_pgto TEXT," +
                "justificativa TEXT," +
                "obs TEXT," +
                "situacao TEXT," +
                "subtotal REAL" +
                "); ");

        db.execSQL("CREATE TABLE todos_itens_pedidos (" +
                "cod_mercadoria INTEGER," +
                "num_pedido INTEGER," +
                "preco_venda REAL," +
                "preco_tabela REAL," +
                "quantidade REAL," +
                "sub_total REAL," +
                "tipo_pedido TEXT," +
                "volume INTEGER" +
                "); ");
        // No key; rows are told apart only by their column values.
        db.execSQL("CREATE TABLE debitos (" +
                "codigo_cliente INTEGER,"+
                "pedido INTEGER,"+
                "parcela INTEGER,"+
                "origem TEXT,"+
                "data_faturamento TEXT,"+
                "data_vencimento TEXT,"+
                "forma_pagamento TEXT,"+
                "valor_vencimento REAL)");
        db.execSQL("CREATE TABLE mensagens (" +
                "sequencial INTEGER," +
                "situacao TEXT," +
                "data_leitura TEXT," +
                "mensagem TEXT);");
        db.execSQL("CREATE TABLE visita_motivo (" +
                "cod_visita_motivo INTEGER," +
                "descricao TEXT)");
        // Must stay identical to the table the version 3 step creates, since upgraded installs get
        // rotas from that step.
        db.execSQL("CREATE TABLE rotas (" +
                "codigo INTEGER PRIMARY KEY," +
                "descricao TEXT," +
                "observacao_rota TEXT," +
                "dias_atend TEXT" +
                ")");

        // IF NOT EXISTS matches the version 4 step, and both statements build the same table.
        db.execSQL("CREATE TABLE IF NOT EXISTS imagem_base64 (" +
                "id INTEGER PRIMARY KEY," +
                "origem TEXT," +
                "codigo INTEGER," +
                "base64 TEXT," +
                "enviado TEXT" +
                ")"
        );

    }

    /**
     * Downgrades pass through onUpgrade, where no step runs, so the newer schema stays.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Each step above oldVersion up to newVersion runs, in order. For example, going from 1 to 4
     * runs the version 2, 3 and 4 steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any SQL error is caught and printed, so the method returns normally and SQLiteOpenHelper
        // still records newVersion. Statements before the failing one stay applied, and the rest
        // is skipped.
        try {
            // Each step is guarded by both bounds, so it runs only when its version lies above
            // oldVersion and at or below newVersion. Going from 3 to 4 skips this block and the
            // next, and runs only the imagem_base64 step.
            if (oldVersion < 2 && newVersion >= 2) {
                db.execSQL("ALTER TABLE empresa ADD COLUMN servidor_smtp TEXT;");
                db.execSQL("ALTER TABLE empresa ADD COLUMN senha_email TEXT;");
                db.execSQL("ALTER TABLE empresa ADD COLUMN smtp_porta TEXT;");
                db.execSQL("ALTER TABLE empresa ADD COLUMN enviar_email_vendas_palm TEXT;");
                db.execSQL("ALTER TABLE cliente ADD COLUMN email TEXT;");
                db.execSQL("ALTER TABLE cliente ADD COLUMN situacao_sefaz INTEGER;");
            }
            if (oldVersion < 3 && newVersion >= 3) {
                db.execSQL("ALTER TABLE cliente ADD COLUMN rota INTEGER;");
                db.execSQL("ALTER TABLE cliente ADD COLUMN pedido_minimo REAL;");
                db.execSQL("ALTER TABLE cliente ADD COLUMN flag_pedido_minimo INTEGER;");
                // Plain CREATE TABLE: if rotas already exists this throws, the catch below takes
                // over, and the version 4 step does not run in that pass.
                db.execSQL("CREATE TABLE rotas (" +
                        "codigo INTEGER PRIMARY KEY," +
                        "descricao TEXT," +
                        "observacao_rota TEXT," +
                        "dias_atend TEXT" +
                        ")");
            }
            if (oldVersion < 4 && newVersion >= 4) {
                // IF NOT EXISTS makes this step do nothing when the table is already there.
                db.execSQL("CREATE TABLE IF NOT EXISTS imagem_base64 (" +
                        "id INTEGER PRIMARY KEY," +
                        "origem TEXT," +
                        "codigo INTEGER," +
                        "base64 TEXT," +
                        "enviado TEXT" +
                        ")"
                );
            }
        } catch (Exception ex) {
            // The error is only printed; nothing is rethrown or shown to the user.
            ex.printStackTrace();
        }
    }
}
