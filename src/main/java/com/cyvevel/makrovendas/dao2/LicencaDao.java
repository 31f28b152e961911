package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.model.Licenca;
import com.cyvevel.makrovendas.util.DateUtils;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.util.SessionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicencaDao extends BaseDao {

    public static final String INSERT_SQL = "INSERT INTO licenca(" +
            "identificador," +
            "tipo_usuario," +
            "situacao," +
            "config_url," +
            "config_vendedor," +
            "imprime_vendas," +
            "mensagem," +
            "versao," +
            "data_inicio) VALUES(" +
            "'"+ MainActivity.deviceId +"'," +
            "'CONVIDADO'," +
            "'ATIVO'," +
            "'"+ SessionUtil.getConfigUrl() +"'," +
            12 + ", " +
            "'N', " +
            "'APLICATIVO NAO RESGISTRADO', " +
            "'"+ MainActivity.versaoApp +"', " +
            "'"+ DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss") +"');";

    private Context context = null;
    private DatabaseHelper dbHelper;

    private static LicencaDao instance = null;

    public static LicencaDao getInstance(Context context) {
        if (instance == null) {
            instance = new LicencaDao(context);
        }
        return instance;
    }

    public LicencaDao(Context context) {
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    private ContentValues toContentValues(Licenca model) {
        ContentValues values = new ContentValues();
        values.put("codigo", model.getCodigo());
        values.put("tipo_usuario", model.getTipoUsuario());
        values.put("identificador", model.getIdentificador());
        values.put("situacao", model.getSituacao());
        values.put("config_url", model.getConfigUrl());
        values.put("config_url_local", model.getConfigUrlLocal());
        values.put("versao", model.getVersao());
        values.put("config_vendedor", model.getConfigVendedor());
        values.put("mensagem", model.getMensagem());
        values.put("config_empresa", model.getConfigEmpresa());
        values.put("nome_empresa", model.getNomeEmpresa());
        values.put("observacao", model.getObservacao());
        if (model.getDataInicio() != null) {
            values.put("data_inicio", DateUtils.formatDate(model.getDataInicio(), "yyyy-MM-dd HH:mm:ss"));
        }
        values.put("modelo", model.getModelo());
        values.put("fabricante", model.getFabricante());
        values.put("imprime_vendas", model.getImprimeVendas());
        return values;
    }

    public void insert(Licenca model) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            db.insert("licenca", null, this.toContentValues(model));
        } catch (Exception e) {
            Log.e("LicencaDao.incluir", "ERRO " + e.getMessage());
        }
    }

    public void update(Licenca model) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            db.update("licenca", this.toContentValues(model), "identificador = ?", new String[] { String.valueOf(model.getIdentificador()) });
        } catch (Exception e) {
            DialogUtil.handleError(e, "Erro ao tentar alterar licencaAtual. ID: " + model.getIdentificador(), context);
        }
    }

    public Licenca findByCodigo(long codigo) {
        Licenca objetoRetornar = new Licenca();
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM licenca WHERE codigo = " + codigo, null);
            objetoRetornar = this.readLicencas(cursor).get(0);
        } catch (Exception e) {
            Log.e("LicencaDao.", "Licenca " + codigo + " Não Encontrada");
        } finally {
            db.close();
        }
        return objetoRetornar;
    }

    public List<Licenca> findByCompanyName(String nome) {
        List<Licenca> resultList = null;
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM licenca WHERE nome_empresa LIKE ?", new String[] { "%" + nome + "%" });
            resultList = this.readLicencas(cursor);
        } catch (Exception e) {
            Log.e("LicencaDao.recuperarTodos", "Erro ao recuperar todas as Licencas: " + e.getMessage());
        } finally {
            db.close();
        }
        return resultList;
    }

    public List<Licenca> findBySeller(long codigoVendedor) {
        List<Licenca> resultList = null;
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM licenca WHERE config_vendedor = " + codigoVendedor, null);
            resultList = this.readLicencas(cursor);
        } catch (Exception e) {
            Log.e("LicencaDao.recuperarTodos", "Erro ao recuperar todas as Licencas: " + e.getMessage());
        } finally {
            db.close();
        }
        return resultList;
    }

    public List<Licenca> findAll() {
        List<Licenca> resultList = null;
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM licenca", null);
            resultList = this.readLicencas(cursor);
        } catch (Exception e) {
            Log.e("LicencaDao.recuperarTodos", "Erro ao recuperar todas as Licencas: " + e.getMessage());
        } finally {
            db.close();
        }
        return resultList;
    }

    public List<String> findSellerNamesByCompany(long config_empresa) {
        List<String> resultList = null;
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery(" SELECT DISTINCT config_vendedor FROM licenca" +
                    " WHERE config_empresa = "+ config_empresa, null);
            resultList = this.readSellerNames(cursor);
        } catch (Exception e) {
            Log.e("LicencaDao.", "Desenvolvedores  Não Encontrados");
        } finally {
            db.close();
        }
        return resultList;
    }

    public Licenca findByIdentificador(String identificador) {
        Licenca objetoRetornar = new Licenca();
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM licenca WHERE identificador = ?", new String[] { identificador });
            objetoRetornar = this.readLicencas(cursor).get(0);
        } catch (Exception e) {
            Log.e("LicencaDao.", "Licenca " + identificador + " Não Encontrada");
        } finally {
            db.close();
        }
        return objetoRetornar;
    }

    public List<Licenca> findDesenvolvedores() {
        List<Licenca> resultList = null;
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM licenca" +
                    " WHERE tipo_usuario = 'DESENVOLVEDOR'", null);
            resultList = this.readLicencas(cursor);
        } catch (Exception e) {
            Log.e("LicencaDao.", "Desenvolvedores  Não Encontrados");
        } finally {
            db.close();
        }
        return resultList;
    }


    public List<Licenca> findVendedores() {
        List<Licenca> resultList = null;
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM licenca" +
                    " WHERE tipo_usuario = 'VENDEDOR' or tipo_usuario = 'SUPERVISOR' or tipo_usuario = 'COORDENADOR'", null);
            resultList = this.readLicencas(cursor);
        } catch (Exception e) {
            Log.e("LicencaDao.", "Desenvolvedores  Não Encontrados");
        } finally {
            db.close();
        }
        return resultList;
    }

    public void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM licenca");
        } catch (Exception e) {
            Log.e("LicencaDao.limparTabela", "ERRO " + e.getMessage());
        } finally {
            db.close();
        }
    }

    // INTERACOES MYSQL
    public Licenca findMysqlLicenca(Connection connection) throws Exception {
        Licenca licenca = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement("SELECT * FROM mobiles_android WHERE identificador = ?");
            statement.setString(1, MainActivity.deviceId);
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                licenca = new Licenca();
                licenca.setCodigo(resultSet.getInt("codigo"));
                licenca.setTipoUsuario(resultSet.getString("tipo_usuario"));
                licenca.setIdentificador(resultSet.getString("identificador"));
                licenca.setConfigUrl(resultSet.getString("config_url"));
                licenca.setConfigUrlLocal(resultSet.getString("config_url_local"));
                licenca.setConfigVendedor(resultSet.getInt("config_vendedor"));
                licenca.setSituacao(resultSet.getString("situacao"));
                licenca.setMensagem(resultSet.getString("mensagem"));
                licenca.setVersao(resultSet.getString("versao"));
                licenca.setConfigEmpresa(resultSet.getInt("config_empresa"));
                licenca.setNomeEmpresa(resultSet.getString("nome_empresa"));
                licenca.setObservacao(resultSet.getString("observacao"));
                licenca.setFabricante(resultSet.getString("fabricante"));
                licenca.setModelo(resultSet.getString("modelo"));
                licenca.setImprimeVendas(resultSet.getString("imprime_vendas"));
                licenca.setDataInicio(resultSet.getTimestamp("data_inicio_licenca"));
                licenca.setVersaoAndroid(resultSet.getString("versao_android"));
            }
        } catch (Exception e) {
            Log.e("buscarLicencaMySQL", "ERRO " + e.getMessage());
            throw new Exception("Não foi possivel recuperar a licenca", e);
        } finally {
            DbUtils.closeStatementAndResults(statement, resultSet);
        }
        return licenca;
    }

    public List<Licenca> findMysqlLicencasWhere(String filtro, Connection connection) {
        List<Licenca> lista = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement("SELECT * FROM mobiles_android "+ filtro);
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                lista = new ArrayList<>();
                do {
                    Licenca licenca = new Licenca();
                    licenca.setCodigo(resultSet.getLong("codigo"));
                    licenca.setTipoUsuario(resultSet.getString("tipo_usuario"));
                    licenca.setIdentificador(resultSet.getString("identificador"));
                    licenca.setConfigUrl(resultSet.getString("config_url"));
                    licenca.setConfigUrlLocal(resultSet.getString("config_url_local"));
                    licenca.setConfigVendedor(resultSet.getInt("config_vendedor"));
                    licenca.setConfigEmpresa(resultSet.getInt("config_empresa"));
                    licenca.setNomeEmpresa(resultSet.getString("nome_empresa"));
                    licenca.setVersao(resultSet.getString("versao"));
                    licenca.setSituacao(resultSet.getString("situacao"));
                    licenca.setMensagem(resultSet.getString("mensagem"));
                    licenca.setObservacao(resultSet.getString("observacao"));
                    licenca.setFabricante(resultSet.getString("fabricante"));
                    licenca.setModelo(resultSet.getString("modelo"));
                    licenca.setImprimeVendas(resultSet.getString("imprime_vendas"));
                    licenca.setDataInicio(resultSet.getTimestamp("data_inicio_licenca"));
                    licenca.setVersaoAndroid(resultSet.getString("versao_android"));
                    lista.add(licenca);
                } while(resultSet.next());
            }
        } catch (Exception e) {
            Log.e("LicencaDao.buscarTodasLicencasMySQL", e.getMessage());
        } finally {
            DbUtils.closeStatementAndResults(statement, resultSet);
        }
        return lista;
    }

    public void insertMysqlLog(Connection connection, String log, Double latitude, Double longitude, long licencaAgente, long licencaAlvo) {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            Date dataAtual = new Date();
            String query = "INSERT INTO log_licenca(log, data_hora, latitude, longitude, licenca_agente, licenca_alvo) values(?,?,?,?,?,?);";
            statement = connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            statement.setString(1, log);
            statement.setTimestamp(2, new Timestamp(dataAtual.getTime()));
            statement.setDouble(3, latitude);
            statement.setDouble(4, longitude);
            statement.setLong(5, licencaAgente);
            statement.setLong(6, licencaAlvo);
            statement.execute();
        } catch (Exception e) {
            Log.e("inserirLicencaMySQL", "ERRO " + e.getMessage());
        } finally {
            DbUtils.closeStatementAndResults(statement, resultSet);
        }
    }

    public int insertMysqlLicenca(Connection connection) throws SQLException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            String modelo = Build.MODEL;
            String fabricante = Build.MANUFACTURER;
            Date dataAtual = new Date();
            connection.setAutoCommit(false);
            String query = "INSERT INTO mobiles_android(identificador, modelo, fabricante, data_inicio_licenca, versao,versao_android) values(?,?,?,?,?,?);";
            statement = connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            statement.setString(1, MainActivity.deviceId);
            statement.setString(2, modelo);
            statement.setString(3, fabricante);
            statement.setTimestamp(4, new Timestamp(dataAtual.getTime()));
            statement.setString(5, MainActivity.versaoApp);
            statement.setString(6, Build.VERSION.RELEASE);
            statement.execute();
            connection.commit();

            resultSet = statement.getGeneratedKeys();
            int generatedKey = 0;
            if (resultSet.next()) {
                generatedKey = resultSet.getInt(1);
            }
            return generatedKey;
        } catch (Exception e) {
            Log.e("inserirLicencaMySQL", "ERRO " + e.getMessage());
            connection.rollback();
            throw e;
        } finally {
            DbUtils.closeStatementAndResults(statement, resultSet);
        }
    }

    public void updateMysqlLicenca(Connection connection, Licenca licenca) {
        PreparedStatement statement = null;
        try {
            String query = "UPDATE mobiles_android " +
                    "SET config_url = ?, " +
                    "config_url_local = ?, " +
                    "config_vendedor = ?, " +
                    "situacao = ?, " +
                    "tipo_usuario = ?, " +
                    "versao = ?, " +
                    "nome_empresa = ?," +
                    "mensagem = ?, " +
                    "observacao = ?," +
                    "versao_android= ? " +
                    "WHERE identificador = ?";
            statement = connection.prepareStatement(query);
            statement.setString(1, licenca.getConfigUrl());
            statement.setString(2, licenca.getConfigUrlLocal());
            statement.setInt(3, licenca.getConfigVendedor());
            statement.setString(4, licenca.getSituacao());
            statement.setString(5, licenca.getTipoUsuario());
            if (licenca.getVersao() != null) {
                statement.setString(6, licenca.getVersao());
            } else {
                statement.setString(6, "");
            }
            statement.setString(7, licenca.getNomeEmpresa());
            statement.setString(8, licenca.getMensagem());
            statement.setString(9, licenca.getObservacao());
            statement.setString(10, licenca.getVersaoAndroid());
            statement.setString(11, licenca.getIdentificador());
            statement.execute();
        } catch (Exception e) {
            Log.e("alterarLicencaMySQL", "ERRO " + e.getMessage());
        } finally {
            DbUtils.closeStatement(statement);
        }
    }

    // ------------------------------------------------------------------------ //
    //
    //                          LEITURA
    //
    // ------------------------------------------------------------------------ //

    private List<Licenca> readLicencas(Cursor cursor) {
        List<Licenca> lista = null;
        if (cursor != null) {
            try {
                if(cursor.moveToNext()){
                    lista = new ArrayList<Licenca>();
                    do {
                        int codigo              = cursor.getInt(cursor.getColumnIndex("codigo"));
                        String tipoUsuario      = cursor.getString(cursor.getColumnIndex("tipo_usuario"));
                        String identificador    = cursor.getString(cursor.getColumnIndex("identificador"));
                        String situacao         = cursor.getString(cursor.getColumnIndex("situacao"));
                        String nomeEmpresa      = cursor.getString(cursor.getColumnIndex("nome_empresa"));
                        int configEmpresa        = cursor.getInt(cursor.getColumnIndex("config_empresa"));
                        String fabricante       = cursor.getString(cursor.getColumnIndex("fabricante"));
                        String modelo           = cursor.getString(cursor.getColumnIndex("modelo"));
                        String versao           = cursor.getString(cursor.getColumnIndex("versao"));
                        String observacao       = cursor.getString(cursor.getColumnIndex("observacao"));
                        String config_url        = cursor.getString(cursor.getColumnIndex("config_url"));
                        String config_url_local  = cursor.getString(cursor.getColumnIndex("config_url_local"));
                        int config_vendedor      = cursor.getInt(cursor.getColumnIndex("config_vendedor"));
                        String mensagem         = cursor.getString(cursor.getColumnIndex("mensagem"));
                        String imprime_vendas   = cursor.getString(cursor.getColumnIndex("imprime_vendas"));
                        Date dataInicio = null;
                        try {
                            dataInicio = DateUtils.parseDate(cursor.getString(cursor.getColumnIndex("data_inicio")));
                        }catch (Exception e){}

                        Licenca licenca = new Licenca();
                        licenca.setCodigo(codigo);
                        licenca.setTipoUsuario(tipoUsuario);
                        licenca.setConfigVendedor(config_vendedor);
                        licenca.setSituacao(situacao);
                        licenca.setConfigUrl(config_url);
                        licenca.setConfigUrlLocal(config_url_local);
                        licenca.setMensagem(mensagem);
                        licenca.setIdentificador(identificador);
                        licenca.setVersao(versao);
                        licenca.setObservacao(observacao);
                        licenca.setModelo(modelo);
                        licenca.setFabricante(fabricante);
                        licenca.setConfigEmpresa(configEmpresa);
                        licenca.setNomeEmpresa(nomeEmpresa);
                        licenca.setImprimeVendas(imprime_vendas);
                        if(dataInicio != null) {
                            licenca.setDataInicio(dataInicio);
                        }
                        licenca.setVersaoAndroid(Build.VERSION.RELEASE);

                        lista.add(licenca);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return lista;
    }

    private List<String> readSellerNames(Cursor cursor) {
        List<String> lista = null;
        if (cursor != null) {
            try {
                if(cursor.moveToNext()){
                    lista = new ArrayList<>();
                    do {
                        lista.add(cursor.getString(cursor.getColumnIndex("config_vendedor")));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return lista;
    }
}
