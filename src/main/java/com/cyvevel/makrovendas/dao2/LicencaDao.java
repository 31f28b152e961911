/*
 * Maps license records, carried in Customer objects, between the device's local SQLite table
 * licenca and the remote MySQL tables mobiles_android and log_licenca. Local reads build SQL for
 * rawQuery and hand the cursor to readLicencas or readSellerNames, which turn rows into objects
 * and close the cursor. Local writes go through toContentValues. Remote methods work on a JDBC
 * Connection supplied by the caller, never close it, and close only their own statements and
 * result sets through ConnectionFactory. The same column-to-Customer mapping (tipo_usuario in
 * fantasyName, identificador in name, situacao in email, config_vendedor in typeCode, and so on)
 * is repeated in toContentValues, readLicencas and both MySQL readers, so a change to one must be
 * made in all of them.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.model.Customer;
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

public class LicencaDao {

    /**
     * Built once, when the class is initialized. The device id, config URL, app version and
     * timestamp are read at that moment and stay fixed for every later use of the string. The row
     * it describes has tipo_usuario 'CONVIDADO', situacao 'ATIVO', config_vendedor 12 and
     * imprime_vendas 'N'.
     */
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

    /**
     * Used only by update, to show an error dialog; the other methods send their failures to the
     * log instead.
     */
    private Context context = null;
    /**
     * Obtained from DatabaseHelper.getInstance; every local query opens its database through this
     * helper.
     */
    private DatabaseHelper dbHelper;

    private static LicencaDao instance = null;

    /**
     * Creates the shared DAO lazily on the first call and keeps the context from that call; a
     * context passed on any later call is ignored. The constructor is still public, so code that
     * calls it directly gets a separate instance with its own context.
     */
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

    /**
     * Turns a Customer into licenca columns, using the same pairing that readLicencas reverses:
     * name goes to identificador, email to situacao, document to config_url, typeCode to
     * config_vendedor, phone to nome_empresa, and so on. The reference field has no column here
     * and is not stored.
     */
    private ContentValues toContentValues(Customer model) {
        ContentValues values = new ContentValues();
        values.put("codigo", model.getId());
        values.put("tipo_usuario", model.getFantasyName());
        values.put("identificador", model.getName());
        values.put("situacao", model.getEmail());
        values.put("config_url", model.getDocument());
        values.put("config_url_local", model.getZipCode());
        values.put("versao", model.getState());
        values.put("config_vendedor", model.getTypeCode());
        values.put("mensagem", model.getStreet());
        values.put("config_empresa", model.getSituation());
        values.put("nome_empresa", model.getPhone());
        values.put("observacao", model.getNumber());
        // Left out when null, so an insert leaves data_inicio to the table's default and an update
        // keeps the stored date instead of clearing it.
        if (model.getRegistrationDate() != null) {
            values.put("data_inicio", DateUtils.formatDate(model.getRegistrationDate(), "yyyy-MM-dd HH:mm:ss"));
        }
        values.put("modelo", model.getNeighborhood());
        values.put("fabricante", model.getCity());
        values.put("imprime_vendas", model.getComplement());
        return values;
    }

    /**
     * Adds one local row. SQLiteDatabase.insert returns -1 on a constraint failure rather than
     * throwing, so the catch block only sees other errors, such as the database failing to open.
     */
    public void insert(Customer model) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            db.insert("licenca", null, this.toContentValues(model));
        } catch (Exception e) {
            Log.e("LicencaDao.incluir", "ERRO " + e.getMessage());
        }
    }

    /**
     * Rewrites every mapped column of the rows whose identificador equals the Customer's name.
     * Unlike insert, a failure is shown to the user as a dialog through the context kept at
     * construction.
     */
    public void update(Customer model) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            db.update("licenca", this.toContentValues(model), "identificador = ?", new String[] { String.valueOf(model.getName()) });
        } catch (Exception e) {
            DialogUtil.showError(e, "Erro ao tentar alterar licencaAtual. ID: " + model.getName(), context);
        }
    }

    /**
     * Returns the license with this codigo, or a blank Customer when none exists. In that case
     * readLicencas returns null, so get(0) throws a NullPointerException. The catch block logs it
     * and the method falls through to return the new Customer() created at the start.
     */
    public Customer findByCodigo(long codigo) {
        Customer objetoRetornar = new Customer();
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            // codigo is a long, so concatenating it always produces plain digits, for example "...
            // WHERE codigo = 42".
            Cursor cursor = db.rawQuery("SELECT * FROM licenca WHERE codigo = " + codigo, null);
            objetoRetornar = this.readLicencas(cursor).get(0);
        } catch (Exception e) {
            Log.e("LicencaDao.", "Licenca " + codigo + " Não Encontrada");
        } finally {
            db.close();
        }
        return objetoRetornar;
    }

    /**
     * Substring match on nome_empresa. For example, "Sul" becomes the pattern "%Sul%" and matches
     * "Casa do Sul". The result is null, not an empty list, when nothing matches or the query
     * fails, so callers must check for null.
     */
    public List<Customer> findByCompanyName(String nome) {
        List<Customer> resultList = null;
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

    /**
     * Returns the rows whose config_vendedor equals the given number, or null when there are none.
     */
    public List<Customer> findBySeller(long codigoVendedor) {
        List<Customer> resultList = null;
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

    public List<Customer> findAll() {
        List<Customer> resultList = null;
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

    /**
     * Returns each distinct config_vendedor value among the licenses with this config_empresa, as
     * text. A company whose rows hold sellers 12, 12 and 15 yields ["12", "15"]. Returns null when
     * there is no match.
     */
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

    /**
     * Same lookup pattern as findByCodigo, keyed on identificador through a bound parameter. A
     * missing row yields a blank Customer, not null.
     */
    public Customer findByIdentificador(String identificador) {
        Customer objetoRetornar = new Customer();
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

    /**
     * Exact match on the literal tipo_usuario 'DESENVOLVEDOR'; returns null when there are no such
     * rows.
     */
    public List<Customer> findDesenvolvedores() {
        List<Customer> resultList = null;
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


    /**
     * Returns the rows whose tipo_usuario is any of VENDEDOR, SUPERVISOR or COORDENADOR, or null
     * when none exists. The failure log reuses the developers' message.
     */
    public List<Customer> findVendedores() {
        List<Customer> resultList = null;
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

    /**
     * Empties the local licenca table but keeps the table itself. Errors are logged and not
     * rethrown, so callers cannot tell whether the delete ran.
     */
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
    public Customer findMysqlLicenca(Connection connection) throws Exception {
        // Loads this device's remote license, using MainActivity.deviceId as the identificador.
        // Returns null when no row exists. Any failure is logged and rethrown, wrapped with a
        // fixed message, so callers must handle the exception.
        Customer licenca = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement("SELECT * FROM mobiles_android WHERE identificador = ?");
            statement.setString(1, MainActivity.deviceId);
            resultSet = statement.executeQuery();
            // Only the first matching row is read, even if several share the identificador.
            if (resultSet.next()) {
                licenca = new Customer();
                licenca.setId(resultSet.getInt("codigo"));
                licenca.setFantasyName(resultSet.getString("tipo_usuario"));
                licenca.setName(resultSet.getString("identificador"));
                licenca.setDocument(resultSet.getString("config_url"));
                licenca.setZipCode(resultSet.getString("config_url_local"));
                licenca.setTypeCode(resultSet.getInt("config_vendedor"));
                licenca.setEmail(resultSet.getString("situacao"));
                licenca.setStreet(resultSet.getString("mensagem"));
                licenca.setState(resultSet.getString("versao"));
                licenca.setSituation(resultSet.getInt("config_empresa"));
                licenca.setPhone(resultSet.getString("nome_empresa"));
                licenca.setNumber(resultSet.getString("observacao"));
                licenca.setCity(resultSet.getString("fabricante"));
                licenca.setNeighborhood(resultSet.getString("modelo"));
                licenca.setComplement(resultSet.getString("imprime_vendas"));
                // The remote table names its start date data_inicio_licenca, while the local table
                // uses data_inicio. Unlike the local reader, reference comes from the stored
                // versao_android column.
                licenca.setRegistrationDate(resultSet.getTimestamp("data_inicio_licenca"));
                licenca.setReference(resultSet.getString("versao_android"));
            }
        } catch (Exception e) {
            Log.e("buscarLicencaMySQL", "ERRO " + e.getMessage());
            throw new Exception("Não foi possivel recuperar a licenca", e);
        } finally {
            // The result set and statement are released here on both success and failure; the
            // connection stays open for the caller.
            ConnectionFactory.closeStatementAndResults(statement, resultSet);
        }
        return licenca;
    }

    /**
     * Runs an open-ended query on mobiles_android. filtro is appended verbatim after the table
     * name, so it must be empty or a complete clause, for example "WHERE situacao = 'ATIVO'",
     * which gives "SELECT * FROM mobiles_android WHERE situacao = 'ATIVO'".
     */
    public List<Customer> findMysqlLicencasWhere(String filtro, Connection connection) {
        List<Customer> lista = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement("SELECT * FROM mobiles_android "+ filtro);
            resultSet = statement.executeQuery();
            // lista is created only once a first row exists, so no rows gives null. An exception
            // also gives null, or the rows read so far are discarded, because the catch only logs
            // it.
            if (resultSet.next()) {
                lista = new ArrayList<>();
                do {
                    Customer licenca = new Customer();
                    licenca.setId(resultSet.getLong("codigo"));
                    licenca.setFantasyName(resultSet.getString("tipo_usuario"));
                    licenca.setName(resultSet.getString("identificador"));
                    licenca.setDocument(resultSet.getString("config_url"));
                    licenca.setZipCode(resultSet.getString("config_url_local"));
                    licenca.setTypeCode(resultSet.getInt("config_vendedor"));
                    licenca.setSituation(resultSet.getInt("config_empresa"));
                    licenca.setPhone(resultSet.getString("nome_empresa"));
                    licenca.setState(resultSet.getString("versao"));
                    licenca.setEmail(resultSet.getString("situacao"));
                    licenca.setStreet(resultSet.getString("mensagem"));
                    licenca.setNumber(resultSet.getString("observacao"));
                    licenca.setCity(resultSet.getString("fabricante"));
                    licenca.setNeighborhood(resultSet.getString("modelo"));
                    licenca.setComplement(resultSet.getString("imprime_vendas"));
                    licenca.setRegistrationDate(resultSet.getTimestamp("data_inicio_licenca"));
                    licenca.setReference(resultSet.getString("versao_android"));
                    lista.add(licenca);
                } while(resultSet.next());
            }
        } catch (Exception e) {
            Log.e("LicencaDao.buscarTodasLicencasMySQL", e.getMessage());
        } finally {
            ConnectionFactory.closeStatementAndResults(statement, resultSet);
        }
        return lista;
    }

    /**
     * Writes one audit row to log_licenca, timestamped with the current time when the method runs.
     * Failures are logged and swallowed.
     */
    public void insertMysqlLog(Connection connection, String log, Double latitude, Double longitude, long licencaAgente, long licencaAlvo) {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            Date dataAtual = new Date();
            String query = "INSERT INTO log_licenca(log, data_hora, latitude, longitude, licenca_agente, licenca_alvo) values(?,?,?,?,?,?);";
            statement = connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            statement.setString(1, log);
            statement.setTimestamp(2, new Timestamp(dataAtual.getTime()));
            // setDouble takes a primitive, so a null latitude or longitude throws while unboxing.
            // The catch block logs it and no row is written.
            statement.setDouble(3, latitude);
            statement.setDouble(4, longitude);
            statement.setLong(5, licencaAgente);
            statement.setLong(6, licencaAlvo);
            statement.execute();
        } catch (Exception e) {
            Log.e("inserirLicencaMySQL", "ERRO " + e.getMessage());
        } finally {
            ConnectionFactory.closeStatementAndResults(statement, resultSet);
        }
    }

    /**
     * Registers this device in mobiles_android with its model, manufacturer, start time, app
     * version and Android release. It returns the generated key, or 0 if the driver reports none.
     */
    public int insertMysqlLicenca(Connection connection) throws SQLException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            String modelo = Build.MODEL;
            String fabricante = Build.MANUFACTURER;
            Date dataAtual = new Date();
            // Auto-commit is switched off on the caller's connection and is not switched back.
            // Later statements on the same connection stay in an open transaction until something
            // commits them.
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
            // The commit comes before reading the generated keys, so the row is saved even if
            // reading the key fails later. The rollback in the catch block then has nothing left
            // to undo.
            connection.commit();

            resultSet = statement.getGeneratedKeys();
            int generatedKey = 0;
            if (resultSet.next()) {
                generatedKey = resultSet.getInt(1);
            }
            return generatedKey;
        } catch (Exception e) {
            Log.e("inserirLicencaMySQL", "ERRO " + e.getMessage());
            // Undoes the uncommitted insert, then rethrows the original exception so the caller
            // sees the failure.
            connection.rollback();
            throw e;
        } finally {
            ConnectionFactory.closeStatementAndResults(statement, resultSet);
        }
    }

    /**
     * Pushes the Customer's license fields to the mobiles_android row whose identificador equals
     * the Customer's name. Errors are logged and not rethrown, so a failed or zero-row update
     * looks the same to the caller.
     */
    public void updateMysqlLicenca(Connection connection, Customer licenca) {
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
            statement.setString(1, licenca.getDocument());
            statement.setString(2, licenca.getZipCode());
            statement.setInt(3, licenca.getTypeCode());
            statement.setString(4, licenca.getEmail());
            statement.setString(5, licenca.getFantasyName());
            // A missing version is stored as an empty string rather than passed through as null.
            if (licenca.getState() != null) {
                statement.setString(6, licenca.getState());
            } else {
                statement.setString(6, "");
            }
            statement.setString(7, licenca.getPhone());
            statement.setString(8, licenca.getStreet());
            statement.setString(9, licenca.getNumber());
            statement.setString(10, licenca.getReference());
            // The eleventh parameter is the WHERE key, not a SET column; placeholders 1 to 10
            // follow the SET list in order.
            statement.setString(11, licenca.getName());
            statement.execute();
        } catch (Exception e) {
            Log.e("alterarLicencaMySQL", "ERRO " + e.getMessage());
        } finally {
            // No result set is opened here, so only the statement needs closing.
            ConnectionFactory.closeStatement(statement);
        }
    }

    // ------------------------------------------------------------------------ //
    //
    //                          LEITURA
    //
    // ------------------------------------------------------------------------ //

    private List<Customer> readLicencas(Cursor cursor) {
        // Reads every row of a licenca cursor into Customers and closes the cursor in every case.
        // Returns null for a null or empty cursor, never an empty list, which is the null result
        // the find methods pass on.
        List<Customer> lista = null;
        if (cursor != null) {
            try {
                // A fresh cursor sits before the first row, so this first moveToNext both tests
                // for emptiness and positions on row one. The do-while then handles each remaining
                // row.
                if(cursor.moveToNext()){
                    lista = new ArrayList<Customer>();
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
                            // A missing or unparsable data_inicio is ignored and leaves the
                            // registration date unset instead of failing the whole row.
                            dataInicio = DateUtils.parseDate(cursor.getString(cursor.getColumnIndex("data_inicio")));
                        }catch (Exception e){}

                        Customer licenca = new Customer();
                        licenca.setId(codigo);
                        licenca.setFantasyName(tipoUsuario);
                        licenca.setTypeCode(config_vendedor);
                        licenca.setEmail(situacao);
                        licenca.setDocument(config_url);
                        licenca.setZipCode(config_url_local);
                        licenca.setStreet(mensagem);
                        licenca.setName(identificador);
                        licenca.setState(versao);
                        licenca.setNumber(observacao);
                        licenca.setNeighborhood(modelo);
                        licenca.setCity(fabricante);
                        licenca.setSituation(configEmpresa);
                        licenca.setPhone(nomeEmpresa);
                        licenca.setComplement(imprime_vendas);
                        if(dataInicio != null) {
                            licenca.setRegistrationDate(dataInicio);
                        }
                        // reference is always set to the running device's Android release, not
                        // read from the row.
                        licenca.setReference(Build.VERSION.RELEASE);

                        lista.add(licenca);
                    } while (cursor.moveToNext());
                }
            } finally {
                // Runs even when reading a row throws, so the cursor is closed before the
                // exception reaches the caller's catch.
                cursor.close();
            }
        }
        return lista;
    }

    /**
     * Collects the config_vendedor column as text, keeping rows in order; returns null for a null
     * or empty cursor.
     */
    private List<String> readSellerNames(Cursor cursor) {
        List<String> lista = null;
        if (cursor != null) {
            try {
                if(cursor.moveToNext()){
                    lista = new ArrayList<>();
                    do {
                        // Cursor.getString converts SQLite integers to their decimal text, so a
                        // stored 12 is added as "12".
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
