/*
 * Moves client records between a local SQLite table named cliente and a second database reached
 * through a java.sql Connection, whose SQL uses MySQL functions such as IF. Local rows become
 * Cliente objects through cursorToList, remote rows are mapped inline in loadAllFromMySQL, and
 * toContentValues turns a Cliente back into the same local columns for insert and update. The
 * local methods share one DatabaseHelper and the Context given when the instance was built. That
 * Context is also handed to ItemDao for the per-row faixa lookup. Remote methods never open a
 * connection themselves; they work on the one the caller passes in.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.dao.ItemDao;
import com.cyvevel.makrovendas.model.Cliente;
import com.cyvevel.makrovendas.util.DateUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClienteDao {


    /**
     * Shared helper obtained in the constructor; findById, findWhere and clear close the database
     * they get from it in their finally blocks.
     */
    DatabaseHelper dbHelper;
    /**
     * Kept so cursorToList can pass it to ItemDao when resolving each client's faixa.
     */
    Context context = null;
    private static ClienteDao ourInstance = null;
    /**
     * Creates the shared instance on first use; the Context from that first call is the one kept,
     * and later calls return the same instance whatever Context they pass.
     */
    public static ClienteDao getInstance(Context context) {
        if (ourInstance == null)
            ourInstance = new ClienteDao(context);
        return ourInstance;
    }
    /**
     * The constructor is public, so separate instances can exist beside the one held by
     * getInstance.
     */
    public ClienteDao(Context context) {
        // Guarda o dbHelper para mais tarde poder recriar ou
        // abrir o banco de dados
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }
    /**
     * Reads every row of the cursor into a new list and closes the cursor in all cases. Returns
     * null, not an empty list, when the cursor is null or has no rows; if an exception happens
     * partway, the clients added so far are returned. Every column read here must exist in the
     * query except debitos and ultima_venda, whose reads sit in their own try blocks.
     */
    private List<Cliente> cursorToList(Cursor cursor) {
        List<Cliente> clientes = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    clientes = new ArrayList<>();
                    do {
                        // The same value fills both codigoCliente and codigo below.
                        int codigo = cursor.getInt(cursor.getColumnIndex("cod_cliente"));
                        String fantasia = cursor.getString(cursor.getColumnIndex("nome_fantasia"));
                        String razao = cursor.getString(cursor.getColumnIndex("razao"));
                        int bairro = cursor.getInt(cursor.getColumnIndex("cod_bairro"));
                        int cidade = cursor.getInt(cursor.getColumnIndex("cod_cidade"));
                        String cnpj = cursor.getString(cursor.getColumnIndex("cnpj"));
                        String cpf = cursor.getString(cursor.getColumnIndex("cpf"));
                        String bloqueado = cursor.getString(cursor.getColumnIndex("bloqueado"));
                        String identidade = cursor.getString(cursor.getColumnIndex("identidade"));
                        String inscricao = cursor.getString(cursor.getColumnIndex("inscricao"));
                        Double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                        String endereco = cursor.getString(cursor.getColumnIndex("logradouro"));
                        String carteira = cursor.getString(cursor.getColumnIndex("carteira"));
                        String boleta = cursor.getString(cursor.getColumnIndex("boleta"));
                        String cep = cursor.getString(cursor.getColumnIndex("cep"));
                        Double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                        int numero = cursor.getInt(cursor.getColumnIndex("num_endereco"));
                        String pessoa = cursor.getString(cursor.getColumnIndex("pessoa"));
                        String tipoCliente = cursor.getString(cursor.getColumnIndex("especial"));
                        String formaPgto = cursor.getString(cursor.getColumnIndex("forma_pgto"));
                        int condicaoPgto = cursor.getInt(cursor.getColumnIndex("cod_plano_pgto"));
                        Double limite = cursor.getDouble(cursor.getColumnIndex("limite_venda"));
                        String telefone1 = cursor.getString(cursor.getColumnIndex("tel_1"));
                        String telefone2 = cursor.getString(cursor.getColumnIndex("tel_2"));
                        String email = cursor.getString(cursor.getColumnIndex("email"));
                        short situacaoSefaz = cursor.getShort(cursor.getColumnIndex("situacao_sefaz"));
                        String ultimaVenda = null;
                        try {
                            // A failure in the read or in the dd/MM/yyyy parse is caught here, so
                            // the row is still mapped.
                            ultimaVenda = cursor.getString(cursor.getColumnIndex("ultima_venda"));
                            DateUtils.parseDate(ultimaVenda, "dd/MM/yyyy");
                        }catch (Exception e){ }
                        int rota = cursor.getInt(cursor.getColumnIndex("rota"));
                        int flagPedidoMinimo = cursor.getInt(cursor.getColumnIndex("flag_pedido_minimo"));
                        Double valorPedidoMinimo = cursor.getDouble(cursor.getColumnIndex("pedido_minimo"));
                        Cliente cliente = new Cliente();

                        // a coluna "debitos" so existe nas consultas que contam debitos vencidos
                        try {
                            // Any positive count marks the client blocked: 2 gives true, 0 gives
                            // false. When the column is absent, the exception is swallowed and
                            // setBloqueado is not called.
                            Integer temDebito = cursor.getInt(cursor.getColumnIndex("debitos"));
                            if (temDebito > 0)
                                cliente.setBloqueado(true);
                            else
                                cliente.setBloqueado(false);
                        }catch (Exception e){

                        }

                        cliente.setCodigoCliente(codigo);
                        cliente.setCodigo(codigo);
                        cliente.setNomeFantasia(fantasia);
                        cliente.setNome(razao);
                        cliente.setCodigoBairro(bairro);
                        cliente.setCodigoCidade(cidade);
                        // Several columns go into setters with other names: boleta to
                        // setReferencia, carteira to setReferenciaComercial, bloqueado to
                        // setProfissao, cod_plano_pgto to setDiaVencimento, forma_pgto to
                        // setBancoRef, especial to setEmpresaTrabalho. toContentValues writes them
                        // back the same way, so the two methods must be changed together.
                        cliente.setReferencia(boleta);
                        cliente.setReferenciaComercial(carteira);
                        cliente.setProfissao(bloqueado);
                        cliente.setDiaVencimento(condicaoPgto);
                        cliente.setLimiteCredito(limite);
                        cliente.setBancoRef(formaPgto);
                        cliente.setCnpj(cnpj);
                        cliente.setCpf(cpf);
                        cliente.setIdentidade(identidade);
                        cliente.setInscricao(inscricao);
                        cliente.setLatitude(latitude);
                        cliente.setEndereco(endereco);
                        cliente.setCep(cep);
                        cliente.setLongitude(longitude);
                        // num_endereco is read as an int and stored on the client as its decimal
                        // text.
                        cliente.setNumero(String.valueOf(numero));
                        cliente.setPessoa(pessoa);
                        cliente.setEmpresaTrabalho(tipoCliente);
                        cliente.setTelefone(telefone1);
                        cliente.setCelular(telefone2);
                        cliente.setEmail(email);
                        cliente.setSituacaoSefaz(situacaoSefaz);
                        cliente.setRota(rota);
                        cliente.setFlagPedidoMinimo(flagPedidoMinimo);
                        cliente.setValorPedidoMinimo(valorPedidoMinimo);
                        // Runs an extra ItemDao lookup for every row, keyed by the rota value and
                        // using the Context kept by this DAO.
                        cliente.setFaixa(new ItemDao().findById(cliente.getRota(), context ));
                        clientes.add(cliente);
                    } while (cursor.moveToNext());
                }
            }catch (Exception ex){
                // Errors are printed but not rethrown; the finally block still closes the cursor.
                ex.printStackTrace();
            }finally {
                cursor.close();
            }
        }
        return clientes;
    }
    /**
     * Builds the column set used by both insert and update, mirroring the mapping in cursorToList;
     * ultima_venda and debitos are not written.
     */
    private ContentValues toContentValues(Cliente cliente){
        ContentValues values = new ContentValues();
        values.put("cod_cliente", cliente.getCodigoCliente());
        values.put("nome_fantasia", cliente.getNomeFantasia());
        values.put("razao", cliente.getNome());
        values.put("cod_bairro", cliente.getCodigoBairro());
        values.put("cod_cidade", cliente.getCodigoCidade());
        values.put("carteira", cliente.getReferenciaComercial());
        values.put("boleta", cliente.getReferencia());
        values.put("bloqueado", cliente.getProfissao());
        values.put("cod_plano_pgto", cliente.getDiaVencimento());
        values.put("limite_venda", cliente.getLimiteCredito());
        values.put("forma_pgto", cliente.getBancoRef());
        values.put("cnpj", cliente.getCnpj());
        values.put("cpf", cliente.getCpf());
        values.put("identidade", cliente.getIdentidade());
        values.put("inscricao", cliente.getInscricao());
        values.put("latitude", cliente.getLatitude());
        values.put("logradouro", cliente.getEndereco());
        values.put("cep", cliente.getCep());
        values.put("longitude", cliente.getLongitude());
        values.put("num_endereco", cliente.getNumero());
        values.put("pessoa", cliente.getPessoa());
        values.put("especial", cliente.getEmpresaTrabalho());
        values.put("tel_1", cliente.getTelefone());
        values.put("tel_2", cliente.getCelular());
        values.put("email", cliente.getEmail());
        values.put("situacao_sefaz", cliente.getSituacaoSefaz());
        values.put("rota", cliente.getRota());
        values.put("flag_pedido_minimo", cliente.getFlagPedidoMinimo());
        values.put("pedido_minimo", cliente.getValorPedidoMinimo());

        return values;
    }
    /**
     * Looks up one client by cod_cliente; if several rows match, the first by razao wins. Returns
     * null when nothing matches or the query fails, and closes the database in both cases.
     */
    public Cliente findById(long codigoCliente){
        Cliente cliente = null;
        SQLiteDatabase db = null;
        List<Cliente> clientes = null;
        try{
            db = dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM cliente WHERE cod_cliente = " + codigoCliente + " ORDER BY razao",  null);
            clientes = cursorToList(cursor);
            // cursorToList returns null for an empty result, so this check is what keeps get(0)
            // from running when there are no rows.
            if (clientes != null)
                cliente = clientes.get(0);
            return cliente;
        } catch (Exception ex){
            Log.e("ClienteDao.", "Cliente " + codigoCliente + " Não Encontrado");
        } finally {
            db.close();
        }
        return cliente;
    }
    /**
     * Appends the caller's text right after FROM cliente, so where must begin with its own clause
     * such as WHERE or ORDER BY, or be empty. Each row also carries an overdue-debt count that
     * cursorToList turns into the blocked flag. Returns null when there are no rows or on error.
     */
    public List<Cliente> findWhere(String where){
        List<Cliente> clientes = null;
        SQLiteDatabase db = null;
        try{
            db = dbHelper.getWritableDatabase();
           // Counts debitos rows for the current cod_cliente whose data_vencimento is before
           // today. Today is written as yyyy-MM-dd, so the string comparison orders by year, then
           // month, then day; this only holds if data_vencimento is stored in that same format.
           String selectDebitosVencidos = "(SELECT count(codigo_cliente) FROM debitos WHERE codigo_cliente = cod_cliente AND data_vencimento < '"+ DateUtils.formatDate(new Date(), "yyyy-MM-dd") +"') AS debitos";
            Cursor curCliente = db.rawQuery("SELECT cliente.* , " + selectDebitosVencidos + "\n FROM cliente \n" + where,
                    null);
            clientes = cursorToList(curCliente);
        }catch (Exception ex){
            Log.e("buscarClientesSQLite", "Erro ao recuperar Clientes: " + ex.getMessage());
        }finally {
            db.close();
        }
        return clientes;
    }
    // o parentese aberto antes de F033.VENDEDOR e fechado por quem usa a consulta
    public static final String relatorioQuery = "            SELECT F033.CODIGO, f033.BLOQUEADO, F033.RAZAO, F033.FANTASIA, F033.LOGRADOURO, F033.NUMERO, F033.CIDADE, \n" +
            "                   F033.BAIRRO, F033.FORMA_PAGTO, F033.CONDICAO_PAGTO, F033.TELEFONE1, F033.TELEFONE2, F033.CEP, \n" +
            "                   F033.ULTIMA_VENDA, F033.LATITUDE, F033.LONGITUDE, F033.VENDEDOR, F033.EMAIL, \n" +
            "                   F033.LIMITE_VENDA, F033.ESTADO, F033.CARTEIRA, F033.BOLETA, F033.TIPO_CLIENTE, \n" +
            "                   F033.PESSOA, F033.CPF, F033.IDENTIDADE, F033.CNPJ, F033.INSCRICAO, F033.SITUACAO_SEFAZ, \n" +
            "                   F033.ROTA, IF(COALESCE((SELECT F007.PEDIDO_MINIMO FROM F007),0 )=0,0,F033.PEDIDO_MINIMO) AS FLAG_PEDIDO_MINIMO, \n" +
            "                   (CASE \n" +
            "                         WHEN IF(COALESCE((SELECT F007.PEDIDO_MINIMO FROM F007),0)=0,0,F033.PEDIDO_MINIMO) =0 THEN 0  \n" +
            "                         ELSE F033.VALOR_PEDIDO_MINIMO\n" +
            "                    END) AS VALOR_PEDIDO_MINIMO \n" +
            "            FROM F033   \n"  +
            "            WHERE F033.RELATORIO = 'S' AND F033.INATIVO = 'N' AND (F033.VENDEDOR = ?" +
            "                                                                   OR F033.VENDEDOR IN (SELECT CODIGO FROM F016  \n" +
            "                                                                                        WHERE CODIGO_COORDENADOR = ?" +
            "\n                                                                                        OR CODIGO_GERENTE = ?)";

    /**
     * Completes relatorioQuery, binds the license type code to its three placeholders and maps
     * each result row to a Cliente. Rows must have RELATORIO = 'S' and INATIVO = 'N'. Their
     * VENDEDOR must also equal that code or be a CODIGO in F016 whose CODIGO_COORDENADOR or
     * CODIGO_GERENTE equals it. Returns null when there are no rows or on any error, and leaves
     * the connection open for the caller.
     */
    public List<Cliente> loadAllFromMySQL(Connection connection) {
        List<Cliente> clientes = null;
        Cliente cliente;
        PreparedStatement stmtCliente = null;
        ResultSet rsClientes = null;
        try {
        String newRelatorioQuery = "" ;
            // relatorioQuery leaves its VENDEDOR parenthesis open, so extra seller codes go inside
            // it before it is closed. With grupoVendedor "12,15" the tail becomes OR F033.VENDEDOR
            // IN (12,15)); with no text it is only the closing parenthesis.
            if (VendedorDao.grupoVendedor.equalsIgnoreCase("")){
                newRelatorioQuery =   relatorioQuery;
            }else{
                newRelatorioQuery =  relatorioQuery + " OR F033.VENDEDOR IN ("+ VendedorDao.grupoVendedor + ")";
            }
            newRelatorioQuery = newRelatorioQuery + ")";
            stmtCliente = connection.prepareStatement(newRelatorioQuery);
            // The same code fills the VENDEDOR, CODIGO_COORDENADOR and CODIGO_GERENTE
            // placeholders, in that order.
            stmtCliente.setInt(1, MainActivity.licenca.getTypeCode());
            stmtCliente.setInt(2, MainActivity.licenca.getTypeCode());
            stmtCliente.setInt(3, MainActivity.licenca.getTypeCode());
            rsClientes = stmtCliente.executeQuery();
            if (rsClientes.next()) {
                clientes = new ArrayList<>();
                do {
                    cliente = new Cliente();
                    // JDBC matches column labels without regard to case, so these lowercase names
                    // find the uppercase select list.
                    cliente.setCodigoCliente(rsClientes.getLong("codigo"));
                    cliente.setCodigoBairro(rsClientes.getInt("bairro"));
                    cliente.setCodigoCidade(rsClientes.getInt("cidade"));
                    cliente.setDiaVencimento(rsClientes.getInt("condicao_pagto"));
                    cliente.setBancoRef(rsClientes.getString("forma_pagto"));
                    cliente.setNomeFantasia(rsClientes.getString("fantasia"));
                    cliente.setNome(rsClientes.getString("razao"));
                    cliente.setCnpj(rsClientes.getString("cnpj"));
                    cliente.setCep(rsClientes.getString("cep"));
                    cliente.setProfissao(rsClientes.getString("bloqueado"));
                    cliente.setIdentidade(rsClientes.getString("identidade"));
                    cliente.setInscricao(rsClientes.getString("inscricao"));
                    cliente.setLimiteCredito(rsClientes.getDouble("limite_venda"));
                    cliente.setEndereco(rsClientes.getString("logradouro"));
                    cliente.setNumero(String.valueOf(rsClientes.getInt("numero")));
                    cliente.setPessoa(rsClientes.getString("pessoa"));
                    cliente.setTelefone(rsClientes.getString("telefone1"));
                    cliente.setCelular(rsClientes.getString("telefone2"));
                    cliente.setReferencia(rsClientes.getString("boleta"));
                    cliente.setReferenciaComercial(rsClientes.getString("carteira"));
                    cliente.setCpf(rsClientes.getString("cpf"));
                    cliente.setLatitude(rsClientes.getDouble("latitude"));
                    cliente.setLongitude(rsClientes.getDouble("longitude"));
                    cliente.setEmpresaTrabalho(rsClientes.getString("tipo_cliente"));
                    cliente.setEmail(rsClientes.getString("email"));
                    // situacao_sefaz is read as a byte to fill the short field.
                    cliente.setSituacaoSefaz(rsClientes.getByte("situacao_sefaz"));
                    cliente.setRota(rsClientes.getInt("rota"));
                    // FLAG_PEDIDO_MINIMO is 0 whenever the PEDIDO_MINIMO read from F007 is 0 or
                    // NULL; otherwise it is the row's own PEDIDO_MINIMO. VALOR_PEDIDO_MINIMO is 0
                    // whenever that flag is 0. For example, a setting of 1 with row flag 1 and
                    // value 150 gives 1 and 150, while a setting of 0 gives 0 and 0 whatever the
                    // row holds.
                    cliente.setFlagPedidoMinimo(rsClientes.getInt("flag_pedido_minimo"));
                    cliente.setValorPedidoMinimo(rsClientes.getDouble("valor_pedido_minimo"));
                    clientes.add(cliente);
                } while (rsClientes.next());
            }
        } catch (Exception ex) {
            // Errors are only logged; a failure midway leaves clientes holding the rows already
            // read.
            Log.e("buscarClientesMySQL", "ERRO " + ex.getMessage());
        } finally {
            // Closes only the statement and result set; the connection stays with the caller.
            ConnectionFactory.closeStatementAndResults(stmtCliente, rsClientes);
        }
        return clientes;
    }
    /**
     * Deletes every row from the local cliente table; errors are logged, not rethrown.
     */
    public void clear(){
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM cliente");
        } catch (Exception ex) {
            Log.e("ClienteDao.limparTabela", "Erro ao tentar limpar tabela cliente");
        } finally {
            db.close();
        }
    }
    /**
     * Adds one local row built by toContentValues; exceptions are logged and not rethrown.
     */
    public void insert(Cliente cliente){
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insert("cliente", null,  toContentValues(cliente));
        }catch (Exception ex){
            Log.e("ClienteDao.incluir", "ERRO: " + ex.getMessage());
        }
    }
    /**
     * Writes the client's latitude and longitude to the f033 row whose codigo equals
     * getCodigoCliente. Errors are logged, and only the statement is closed.
     */
    public void updateLocation(Connection connection, Cliente cliente){
        PreparedStatement stmtUpdate = null;
        try{
            String sqlUpdate = "UPDATE f033 SET latitude = ?, longitude = ? WHERE codigo = ?";
            stmtUpdate = connection.prepareStatement(sqlUpdate);

            stmtUpdate.setDouble(1, cliente.getLatitude());
            stmtUpdate.setDouble(2, cliente.getLongitude());
            stmtUpdate.setLong(3, cliente.getCodigoCliente());

            stmtUpdate.execute();
        }catch (Exception ex){
            Log.e("alterarClienteMySQL", "ERRO " + ex.getMessage());
        }finally {
            ConnectionFactory.closeStatement(stmtUpdate);
        }
    }
    /**
     * Returns {total, limit} for one client, or null if the query yields no row; SQL errors
     * propagate to the caller. The total adds VALOR_VENCIMENTO across five UNION ALL parts: unpaid
     * F052 amounts, unreceived F068 values, F050B subtotals, and the item values of F050A and F050
     * orders with Situacao 'A'. The limit is LIMITE_VENDA from F033.
     */
    public Double[] getTotalDebtAndLimit(Connection mysqlConn, long codigoCliente) throws SQLException {
        // Each item counts Preco_Unitario times Quantidade when Quantidade is positive, otherwise
        // Preco_Unitario times Volume times Peso_Padrao. For example, quantity 0, volume 3, weight
        // 2.5 and price 4 give 30. Each part's sum is then rounded to 2 places.
        String sqlconSaldo = "SELECT SUM(TT.VALOR_VENCIMENTO) AS Total, F033.LIMITE_VENDA\n" +
                " FROM (\n" +
                "      SELECT F052.VALOR_VENCIMENTO\n" +
                "      FROM F052\n" +
                "      WHERE F052.CONTA_RECEBIDA = 'N'  AND F052.CODIGO_CLIENTE = ?\n" +
                "      UNION ALL\n" +
                "\n" +
                "      SELECT F068.VALOR AS VALOR_VENCIMENTO\n" +
                "      FROM F068\n" +
                "      WHERE F068.CHEQUE_RECEBIDO = 'N' AND F068.CODIGO_CLIENTE = ?\n" +
                "      UNION ALL\n" +
                "\n" +
                "      SELECT SubTotal AS VALOR_VENCIMENTO\n" +
                "      FROM F050B\n" +
                "      WHERE F050B.CODIGO_CLIENTE = ?\n" +
                "      UNION ALL\n" +
                "\n" +
                "      SELECT ROUND(SUM(IF(F051A.Quantidade > 0, F051A.Preco_Unitario * F051A.Quantidade, F051A.Preco_Unitario * F051A.Volume * F034.Peso_Padrao)),2) AS VALOR_VENCIMENTO\n" +
                "      FROM F050A\n" +
                "      LEFT JOIN F051A ON F051A.Pedido = F050A.Pedido\n" +
                "      LEFT JOIN F034 ON F034.Codigo = F051A.Codigo_Mercadoria\n" +
                "      WHERE F050A.Situacao = 'A' AND F050A.CODIGO_CLIENTE = ?\n" +
                "      UNION ALL\n" +
                "\n" +
                "      SELECT ROUND(SUM(IF(F051.Quantidade > 0, F051.Preco_Unitario * F051.Quantidade, F051.Preco_Unitario * F051.Volume * F034.Peso_Padrao)),2) AS VALOR_VENCIMENTO\n" +
                "      FROM F050\n" +
                "      LEFT JOIN F051 ON F051.Pedido = F050.Pedido\n" +
                "      LEFT JOIN F034 ON F034.Codigo = F051.Codigo_Mercadoria\n" +
                "      WHERE F050.Situacao = 'A'  AND F050.CODIGO_CLIENTE = ?\n" +
                "     ) TT \n" +
                " LEFT JOIN F033 ON F033.CODIGO = ?";
        PreparedStatement stmtSaldo = mysqlConn.prepareStatement(sqlconSaldo);
        // Placeholders 1 to 5 belong to the five union parts and 6 to the F033 join; all take the
        // same client code.
        stmtSaldo.setLong(1, codigoCliente);
        stmtSaldo.setLong(2, codigoCliente);
        stmtSaldo.setLong(3, codigoCliente);
        stmtSaldo.setLong(4, codigoCliente);
        stmtSaldo.setLong(5, codigoCliente);
        stmtSaldo.setLong(6, codigoCliente);

        ResultSet rsSaldo = stmtSaldo.executeQuery();
        Double[] saldoAndLimit = null;
        // The query aggregates without GROUP BY, so it normally yields one row; a NULL sum or
        // limit reads back as 0.0 through getDouble.
        if (rsSaldo.next()) {
            saldoAndLimit = new Double[2];
            saldoAndLimit[0] = rsSaldo.getDouble("Total");
            saldoAndLimit[1] = rsSaldo.getDouble("limite_venda");
        }
        return saldoAndLimit;
    }
    /**
     * Rewrites every mapped column of the local row whose cod_cliente matches, cod_cliente itself
     * included; errors are logged, not rethrown.
     */
    public void update(Cliente cliente){
        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues valuesCliente =  toContentValues(cliente);
            db.update("cliente", valuesCliente, "cod_cliente = ?", new String[]{String.valueOf(cliente.getCodigoCliente())});
        }catch (Exception ex){
            Log.e("ClienteDao.", "Erro ao tentar alterar cliente. ID: "+cliente.getCodigoCliente());
        }
    }
}
