/*
 * Moves product (mercadoria) records between a remote MySQL database reached over JDBC and a local
 * SQLite table named mercadoria, and reads them back as Product objects. Remote fetches first call
 * buildMercadoriaQuery, which returns a SELECT with its joins but no filter; each caller then
 * appends its own WHERE and GROUP BY F034.Codigo before running it and mapping rows by hand,
 * adding the VendedorDao.percAcrescimo percentage to the price. The local side writes rows with
 * clearAll and insert and reads them back through readList, which every local finder shares. Local
 * errors are shown through DialogUtil, while remote errors are only logged.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.model.Product;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The Class MercadoriaDao.
 */
public class MercadoriaDao extends DbContract.OperacaoContract {

    /** The instance. */
    private static MercadoriaDao instance;

    /** The database helper. */
    private DatabaseHelper dbHelper;

    /**
     * Instantiates a new mercadoria dao.
     *
     * @param context the context
     */
    public MercadoriaDao(final Context context) {
        // The DatabaseHelper comes from its own getInstance, and every local method below opens
        // its database through this helper.
        this.dbHelper = DatabaseHelper.getInstance(context);

        this.context = context;
    }

    public final String tag = "MercadoriaDao.";

    /**
     * Field initializers run before the constructor body, so this null is set first and the
     * constructor's assignment then replaces it.
     */
    private Context context = null;

    /**
     * Gets the single instance of MercadoriaDao.
     *
     * @param context the context
     * @return single instance of MercadoriaDao
     */
    public static MercadoriaDao getInstance(final Context context) {
        // Lazy and unsynchronized: later calls return the first instance even if they pass a
        // different Context, and the constructor stays public, so other separate instances can
        // still be made.
        if (instance == null) {
            instance = new MercadoriaDao(context);
        }

        return instance;
    }

    /**
     * Read list.
     *
     * @param c the cursor
     * @return the list
     */
    private List<Product> readList(final Cursor c) {
        // Stays null when the cursor is null or has no rows, so callers test for null rather than
        // for an empty list.
        List<Product> list = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    list = new ArrayList<Product>();
                    Product mercadoria;
                    do {
                        // Columns are looked up by name, so every query passed here must return
                        // all sixteen columns read below, whatever their order.
                        Double apresentacao = c.getDouble(c.getColumnIndex("apresentacao"));
                        int cod_classe = c.getInt(c.getColumnIndex("cod_classe"));
                        int cod_grupo = c.getInt(c.getColumnIndex("cod_grupo"));
                        int cod_mercadoria = c.getInt(c.getColumnIndex("cod_mercadoria"));
                        int cod_sub_classe = c.getInt(c.getColumnIndex("cod_sub_classe"));
                        Double desconto_maximo = c.getDouble(c.getColumnIndex("desconto_maximo"));
                        Double desconto_promocao = c.getDouble(c.getColumnIndex("desconto_promocao"));
                        String descricao = c.getString(c.getColumnIndex("descricao"));
                        String obs_tabela = c.getString(c.getColumnIndex("obs_tabela"));
                        Double peso_padrao = c.getDouble(c.getColumnIndex("peso_padrao"));
                        String peso_variavel = c.getString(c.getColumnIndex("peso_variavel"));
                        Double preco = c.getDouble(c.getColumnIndex("preco"));
                        String relatorio = c.getString(c.getColumnIndex("relatorio"));
                        String unidade = c.getString(c.getColumnIndex("unidade"));
                        Double volume = c.getDouble(c.getColumnIndex("volume"));
                        String valEstoque = c.getString(c.getColumnIndex("validar_estoque_palm"));

                        mercadoria = new Product();
                        mercadoria.setPresentation(apresentacao);
                        mercadoria.setClassId(cod_classe);
                        mercadoria.setGroupId(cod_grupo);
                        mercadoria.setId(cod_mercadoria);
                        mercadoria.setSubclassId(cod_sub_classe);
                        mercadoria.setMaxDiscount(desconto_maximo);
                        mercadoria.setPromoDiscount(desconto_promocao);
                        mercadoria.setDescription(descricao);
                        mercadoria.setTableNote(obs_tabela);
                        mercadoria.setStandardWeight(peso_padrao);
                        mercadoria.setVariableWeight(peso_variavel);
                        mercadoria.setPrice(preco);
                        mercadoria.setReport(relatorio);
                        mercadoria.setUnidade(unidade);
                        mercadoria.setVolume(volume);
                        mercadoria.setValidateStock(valEstoque);
                        list.add(mercadoria);
                    } while (c.moveToNext());
                }
            } finally {
                // The cursor is closed here even if a read throws, so callers never close the
                // cursors they pass in.
                c.close();
            }
        }
        return list;
    }

    /**
     * To content values.
     *
     * @param mercadoria the mercadoria
     * @return the content values
     */
    private ContentValues toContentValues(final Product mercadoria) {
        // Keys match the column names readList reads, so a Product written by insert reads back
        // with the same fields.
        final ContentValues values = new ContentValues();
        values.put("apresentacao", mercadoria.getPresentation());
        values.put("cod_classe", mercadoria.getClassId());
        values.put("cod_grupo", mercadoria.getGroupId());
        values.put("cod_mercadoria", mercadoria.getId());
        values.put("cod_sub_classe", mercadoria.getSubclassId());
        values.put("desconto_maximo", mercadoria.getMaxDiscount());
        values.put("desconto_promocao", mercadoria.getPromoDiscount());
        values.put("descricao", mercadoria.getDescription());
        values.put("obs_tabela", mercadoria.getTableNote());
        values.put("peso_padrao", mercadoria.getStandardWeight());
        values.put("peso_variavel", mercadoria.getVariableWeight());
        values.put("preco", mercadoria.getPrice());
        values.put("relatorio", mercadoria.getReport());
        values.put("unidade", mercadoria.getUnidade());
        values.put("volume", mercadoria.getVolume());
        values.put("validar_estoque_palm", mercadoria.getValidateStock());
        return values;
    }

    private String buildMercadoriaQuery(Connection conn) {
        PreparedStatement prep = null;
        ResultSet rst = null;
        // Comma-separated codes of deposits whose Controla_Saldo is 'N'; it stays empty when there
        // are none, and then no NOT IN clause is added.
        String javaDepositosIds = "";
        String SQL = "";
        try {

            prep = conn.prepareStatement(" SELECT DISTINCT CODIGO \n" +
                    " FROM Pesagem_Deposito \n" +
                    " WHERE Controla_Saldo = 'N'");
            rst = prep.executeQuery();
            while (rst.next()) {
                // isLast keeps a trailing comma off the last code; for example, codes 3 and 7 give
                // "3,7".
                if (!rst.isLast()) {
                    javaDepositosIds += rst.getLong("CODIGO") + ",";
                } else {
                    javaDepositosIds += rst.getLong("CODIGO");
                }
            }

            // Volume is the box count from PRD when the product has Controle_Caixaria or
            // Controle_Carcaca set to 'S', otherwise F034.Volume, minus the summed F1A and F1B
            // from TB. The SUM needs the GROUP BY F034.Codigo that the callers append. RELATORIO
            // is forced to 'N' for products whose Em_Historico is 'S'.
            SQL = " SELECT F034.Codigo, F034.DESCRICAO, F034.PRECO_VENDA, F034.CLASSE, F034.SUBCLASSE, F034.GRUPO, F034.APRESENTACAO, F034.DESCONTO_MAXIMO, F034.VALIDAR_ESTOQUE_PALM, IF(F034.Em_Historico = 'S', 'N', F034.RELATORIO) as RELATORIO, \n" +
                    " F034.DESCONTO_PROMOCAO, F034.OBS_TABELA, F034.PESO_PADRAO, F034.PESO_VARIAVEL, F034.UNIDADE,\n" +
                    "  \n" +
                    "        IF(F034.Controle_Caixaria = 'S' OR F034.Controle_Carcaca = 'S', COALESCE(PRD.PCXVol, 0), COALESCE(F034.Volume, 0)) - SUM(COALESCE(TB.F1A, 0) " +
                    "        + COALESCE(TB.F1B, 0)) AS Volume\n        \n" +
                    " FROM F034 \n \n" +
                    " LEFT JOIN (SELECT F051B.Codigo_Mercadoria, 0 AS F1A, SUM(F051B.Volume) AS F1B \n" +
                    "            FROM F051B \n" +
                    "            GROUP BY F051B.Codigo_Mercadoria \n" +
                    "            UNION ALL \n" +
                    "            SELECT F051A.Codigo_Mercadoria, SUM(F051A.Volume) AS F1A, 0 AS F1B \n" +
                    "            FROM F051A \n" +
                    "            INNER JOIN F050A ON F050A.Pedido = F051A.Pedido \n" +
                    "            WHERE F050A.Situacao NOT IN('T','U') \n" +
                    "            GROUP BY F051A.Codigo_Mercadoria) AS TB ON TB.Codigo_Mercadoria = F034.Codigo \n" +
                    " LEFT JOIN (SELECT Codigo_Mercadoria, COUNT(1) AS PCXVol\n" +
                    "            FROM Pesagem_Caixaria AS PCX \n" +
                    "            WHERE PCX.Situacao = '' \n";

            // Retira os depositos que nao controlam saldo
            if (!javaDepositosIds.equalsIgnoreCase("")) {
                SQL += "            AND PCX.Codigo_Deposito NOT IN(" + javaDepositosIds + ") \n";
            }

            // Filtra as caixas produzidas ha pelo menos as horas configuradas em F007
            if (EmpresaDao.cnpj.equalsIgnoreCase("41.944.968/0001-53")) {
                int javaHorasCaixas = 0;

                // If F007 cannot be read, the SQLException is swallowed and the threshold stays 0,
                // so no box is excluded by age.
                try {
                    prep = conn.prepareStatement("SELECT HORAS_CAIXA_ESTOQUE_PALM, HORAS_CARCACA_ESTOQUE_PALM \n" +
                            "FROM F007");
                    rst = prep.executeQuery();
                    if (rst.next()) {
                        javaHorasCaixas = rst.getInt("HORAS_CAIXA_ESTOQUE_PALM");
                        rst.getInt("HORAS_CARCACA_ESTOQUE_PALM");
                    }
                } catch (SQLException e) {
                    // Sem configuracao, mantem 0 horas
                }

                // HOUR(TIMEDIFF(...)) gives the whole hours since production; with a threshold of
                // 24, a box produced 30 hours ago counts and one produced 10 hours ago does not.
                SQL += "            AND HOUR(TIMEDIFF(CURRENT_TIMESTAMP, PCX.DATA_PRODUCAO)) >= " + javaHorasCaixas + "\n";
            }

            // The second and third parts of the union count pending carcass and quartering records
            // in the same way, excluding the same deposits, but they have no hour filter.
            SQL += "            GROUP BY PCX.Codigo_Mercadoria \n" +
                    "            UNION ALL \n" +
                    "            SELECT Codigo_Mercadoria, COUNT(1) AS PCXVol\n" +
                    "            FROM Pesagem_Carcaca PCC \n" +
                    "            WHERE PCC.Situacao = '' \n";
            // Retira os depositos que nao controlam saldo
            if (!javaDepositosIds.equalsIgnoreCase("")) {
                SQL += "            AND PCC.Codigo_Deposito NOT IN(" + javaDepositosIds + ") \n";
            }

            SQL += "            GROUP BY PCC.Codigo_Mercadoria \n" +
                    "            UNION ALL \n" +
                    "            SELECT Codigo_Mercadoria, COUNT(1) AS PCXVol\n" +
                    "            FROM Pesagem_Quarteio PQ \n" +
                    "            WHERE PQ.Situacao = '' \n";

            // Retira os depositos que nao controlam saldo
            if (!javaDepositosIds.equalsIgnoreCase("")) {
                SQL += "            AND PQ.Codigo_Deposito NOT IN(" + javaDepositosIds + ") \n";
            }

            // FIM MONTA O CAMPO DE VOLUMES PADRÃO
            SQL += "            GROUP BY PQ.Codigo_Mercadoria) AS PRD ON PRD.Codigo_Mercadoria = F034.Codigo \n";
        } catch (SQLException e) {
            // On failure the SQL built so far is returned as it is, which is an empty string if
            // the deposit query itself failed.
            Log.e("montaSQLMercadorias", "ERRO: " + e.getMessage());
        } finally {
            ConnectionFactory.closeStatementAndResults(prep, rst);
        }

        // The text ends right after the PRD join, so the caller must append a WHERE clause and
        // GROUP BY F034.Codigo to make it a complete query.
        return SQL;
    }

    public Product findById(final long id) {
        SQLiteDatabase db = null;
        List<Product> list = null;
        Product mercadoria = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The id is concatenated into the SQL text; readList returns null when no row matches,
            // so mercadoria stays null.
            list = readList(db.rawQuery("SELECT * FROM mercadoria WHERE cod_mercadoria = " + id, null));
            if (list != null) {
                // Only the first matching row is returned, and any further rows with the same code
                // are ignored.
                mercadoria = list.get(0);
            }
        } catch (final Exception e) {
            DialogUtil.showError(e, "Erro ao tentar recuperar mercadoria ID: " + id, context);
        } finally {
            db.close();
        }
        return mercadoria;
    }

    public Product findByIdOrdered(final long id, String order) {
        SQLiteDatabase db = null;
        List<Product> list = null;
        Product mercadoria = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The order text is inserted raw after ORDER BY, and it only decides which of several
            // rows with this code comes first.
            list = readList(db.rawQuery("SELECT * FROM mercadoria WHERE cod_mercadoria = " + id + " ORDER BY " + order, null));
            if (list != null) {
                mercadoria = list.get(0);
            }
        } catch (final Exception e) {
            DialogUtil.showError(e, "Erro ao tentar recuperar mercadoria ID: " + id, context);
        } finally {
            db.close();
        }
        return mercadoria;
    }

    /**
     * where is appended directly after "FROM mercadoria m", so it must begin with its own keyword,
     * such as WHERE or ORDER BY, and refer to columns through the alias m.
     */
    public List<Product> findWhere(String where) {
        SQLiteDatabase db = null;
        List<Product> list = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The returned volume is the local volume minus the volume already on orders whose
            // situacao is 'A ENVIAR' or 'ENVIADO'. For example, a stored 50 with pending items of
            // 12 and 8 gives 30, and COALESCE gives 50 when there are none. The column list must
            // keep every column readList reads.
            list = readList(db.rawQuery(
                    " SELECT m.cod_mercadoria, m.cod_classe, m.cod_grupo, m.cod_sub_classe, m.apresentacao, m.desconto_maximo, m.desconto_promocao,\n" +
                            "       m.descricao, m.obs_tabela, m.controle_carcaca, m.controle_caixaria, m.peso_padrao, m.peso_variavel, m.preco, m.relatorio,\n" +
                            "       m.unidade, m.validar_estoque_palm, (m.volume - COALESCE((SELECT SUM(volume) \n" +
                            "                                                                FROM item_pedido INNER JOIN pedido ON (item_pedido.num_pedido = pedido.num_pedido)\n" +
                            "                                                                WHERE item_pedido.cod_mercadoria = m.cod_mercadoria\n" +
                            "                                                                AND (pedido.situacao = 'A ENVIAR' OR pedido.situacao = 'ENVIADO')), 0)) as volume\n" +
                            " FROM mercadoria m \n" + where, null));
        } catch (final Exception e) {
            DialogUtil.showError(e, "Erro ao tentar recuperar todos as mercadorias", context);
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * Fetch all MySql.
     *
     * @param conn The mysql Connection
     * @return the list
     */
    public List<Product> fetchAllMySql(Connection conn) {
        List<Product> list = null;

        Product mercadoria = null;
        PreparedStatement prep = null;
        ResultSet rst = null;

        String SQL = buildMercadoriaQuery(conn);

        // Keeps only products with Em_Historico 'N' and a stored RELATORIO of 'S'. The GROUP BY
        // here is what the SUM in the built query needs.
        SQL += " WHERE F034.Em_Historico = 'N' and F034.RELATORIO = 'S' \n" +
                " GROUP BY F034.Codigo";

        try {
            prep = conn.prepareStatement(SQL);
            rst = prep.executeQuery();

            if (rst.next()) {
                // A LinkedList is created only once a first row exists; when there are no rows, or
                // on an SQLException, null is returned.
                list = new LinkedList<>();

                do {
                    mercadoria = new Product();
                    mercadoria.setId(rst.getLong("codigo"));
                    mercadoria.setDescription(rst.getString("descricao"));

                    mercadoria.setVolume(rst.getDouble("volume"));

                    mercadoria.setPrice(rst.getDouble("preco_venda"));
                    // Adds VendedorDao.percAcrescimo as a percentage of the sale price; a
                    // preco_venda of 10.0 with percAcrescimo 5 becomes 10.5. The same markup is
                    // applied in fetchByCodesMySql.
                    mercadoria.setPrice(mercadoria.getPrice() + (mercadoria.getPrice() * VendedorDao.percAcrescimo / 100.0));

                    mercadoria.setClassId(rst.getInt("classe"));
                    mercadoria.setGroupId(rst.getInt("grupo"));
                    mercadoria.setSubclassId(rst.getInt("subclasse"));
                    mercadoria.setPresentation(rst.getDouble("apresentacao"));
                    mercadoria.setMaxDiscount(rst.getDouble("desconto_maximo"));
                    mercadoria.setPromoDiscount(rst.getDouble("desconto_promocao"));
                    mercadoria.setTableNote(rst.getString("obs_tabela"));
                    mercadoria.setStandardWeight(rst.getDouble("peso_padrao"));
                    mercadoria.setVariableWeight(rst.getString("peso_variavel"));
                    mercadoria.setReport(rst.getString("relatorio"));
                    mercadoria.setUnidade(rst.getString("unidade"));
                    mercadoria.setValidateStock(rst.getString("validar_estoque_palm"));

                    list.add(mercadoria);
                } while (rst.next());
            } else {
                list = null;
            }
        } catch (SQLException sqle) {
            Log.e("MercadoriaDao.buscarTodasMercadoriasMySQL", "ERRO: " + sqle.getMessage());
        } finally {
            ConnectionFactory.closeStatementAndResults(prep, rst);
        }

        return list;
    }

    /**
     * Fetch by codes MySql.
     *
     * @param conn The mysql Connection
     * @param mercCodes the codes of the mercadorias
     * @return the list
     */
    public List<Product> fetchByCodesMySql(Connection conn, long mercCodes[]) {
        List<Product> list = null;

        Product mercadoria = null;
        PreparedStatement prep = null;
        ResultSet rst = null;

        try {
            String SQL = buildMercadoriaQuery(conn);

            String codesList = "";
            // Joins the codes with commas and no trailing comma; {5, 9, 12} gives "5,9,12". An
            // empty array gives IN(), which MySQL rejects, and the resulting exception ends in a
            // null return.
            for (int idx = 0; idx < mercCodes.length; idx++) {
                codesList = (idx < (mercCodes.length - 1)) ? codesList + mercCodes[idx] + "," : codesList + mercCodes[idx];
            }

            SQL += " WHERE F034.Codigo IN(" + codesList + ") \n" +
                    " GROUP BY F034.Codigo \n" +
                    " ORDER BY F034.Codigo";

            prep = conn.prepareStatement(SQL);
            rst = prep.executeQuery();

            // The mapping matches fetchAllMySql, but results are sorted by code and collected in
            // an ArrayList, and any Exception, not only an SQLException, is caught and logged.
            if (rst.next()) {
                list = new ArrayList<>();

                do {
                    mercadoria = new Product();
                    mercadoria.setId(rst.getLong("codigo"));
                    mercadoria.setDescription(rst.getString("descricao"));

                    mercadoria.setVolume(rst.getDouble("volume"));

                    mercadoria.setPrice(rst.getDouble("preco_venda"));
                    mercadoria.setPrice(mercadoria.getPrice() + (mercadoria.getPrice() * VendedorDao.percAcrescimo / 100.0));

                    mercadoria.setClassId(rst.getInt("classe"));
                    mercadoria.setGroupId(rst.getInt("grupo"));
                    mercadoria.setSubclassId(rst.getInt("subclasse"));
                    mercadoria.setPresentation(rst.getDouble("apresentacao"));
                    mercadoria.setMaxDiscount(rst.getDouble("desconto_maximo"));
                    mercadoria.setPromoDiscount(rst.getDouble("desconto_promocao"));
                    mercadoria.setTableNote(rst.getString("obs_tabela"));
                    mercadoria.setStandardWeight(rst.getDouble("peso_padrao"));
                    mercadoria.setVariableWeight(rst.getString("peso_variavel"));
                    mercadoria.setReport(rst.getString("relatorio"));
                    mercadoria.setUnidade(rst.getString("unidade"));
                    mercadoria.setValidateStock(rst.getString("validar_estoque_palm"));

                    list.add(mercadoria);
                } while (rst.next());
            } else {
                list = null;
            }
        } catch (Exception e) {
            Log.e("buscarMercadoriasMySQL", "ERRO: " + e.getMessage());
        } finally {
            ConnectionFactory.closeStatementAndResults(prep, rst);
        }

        return list;
    }

    /**
     * Clear all.
     */
    public void clearAll() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Removes every local product row; this is meant to run before a new set is written
            // with insert.
            db.execSQL("DELETE FROM mercadoria");
        } catch (final Exception e) {
            DialogUtil.showError(e, "Erro ao tentar limpar tabela mercadoria", context);
        } finally {
            db.close();
        }
    }

    /**
     * Insert.
     *
     * @param mercadoria the mercadoria
     */
    public void insert(final Product mercadoria) {
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The return value of SQLiteDatabase.insert is ignored, so a row that fails without
            // throwing is not reported. Unlike the other local methods, this one does not close
            // the database.
            db.insert("mercadoria", null, toContentValues(mercadoria));
        } catch (final Exception e) {
            DialogUtil.showError(e, "Erro ao tentar incluir nova mercadoria no banco", context);
        }
    }

    public List<Product> findAllOrdered(String order) {
        SQLiteDatabase db = null;
        List<Product> list = null;
        try {
            db = dbHelper.getWritableDatabase();
            // order is inserted raw after ORDER BY, for example "descricao" to sort by
            // description; the result is null when the table is empty.
            list = readList(db.rawQuery("SELECT * FROM mercadoria ORDER BY " + order, null));
        } catch (final Exception e) {
            DialogUtil.showError(e, "Erro ao tentar recuperar todos as mercadorias", context);
        } finally {
            db.close();
        }
        return list;
    }
}
