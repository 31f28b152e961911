/*
 * Moves message records between a local SQLite table "mensagens" on the device and a remote
 * "mensagens_mobile" table reached over a JDBC Connection. One shared instance holds the database
 * helper and the Context used for error dialogs. Local writes turn a Receipt into ContentValues
 * through toContentValues, and local reads turn cursors back into Receipt lists through
 * cursorToList. Remote methods read the pending messages of the licence's seller, insert new
 * messages and write back a status with its timestamp. Failures are not thrown: local writes show
 * a dialog, and reads and remote calls log the error and return null or change nothing.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.model.Receipt;
import com.cyvevel.makrovendas.util.DateUtils;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MensagemDao {

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the same
     * helper and Context.
     */
    private static MensagemDao instance;

    /**
     * In both queries the ? takes the seller code of the licence, bound when the query runs.
     */
    public static final String SQL_SELECT_PENDENTES = "SELECT * FROM mensagens_mobile WHERE SITUACAO = '' AND CODIGO_VENDEDOR = ?";
    /**
     * Counts pending messages, those with an empty SITUACAO, for the same seller code.
     */
    public static final String SQL_CONTAR_PENDENTES = "SELECT COUNT(sequencial) as nummsgs from mensagens_mobile where SITUACAO = '' AND CODIGO_VENDEDOR = ?";

    private DatabaseHelper dbHelper;
    /**
     * Used only as the owner of the error dialogs shown by insert, update and delete.
     */
    private Context context = null;

    private MensagemDao(Context ctx) {
        dbHelper = DatabaseHelper.getInstance(ctx);
        context = ctx;
    }

    /**
     * Only the Context of the first call is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static MensagemDao getInstance(Context ctx) {
        if (instance == null) {
            instance = new MensagemDao(ctx);
        }
        return instance;
    }

    /**
     * Receipt fields map to columns: id to sequencial, status to situacao, message to mensagem, and
     * issueDate to data_leitura. The read date is stored as text such as "2024-03-05 14:07:00",
     * and is left out when it is null.
     */
    private ContentValues toContentValues(Receipt mensagem) {
        ContentValues values = new ContentValues();
        values.put("sequencial", mensagem.getId());
        values.put("situacao", mensagem.getStatus());
        if (mensagem.getIssueDate() != null)
            values.put("data_leitura", DateUtils.formatDate(mensagem.getIssueDate(), "yyyy-MM-dd HH:mm:ss"));
        values.put("mensagem", mensagem.getMessage());

        return values;
    }

    /**
     * Returns null rather than an empty list when the cursor is null or has no rows, so callers
     * must check for null. Column indexes are looked up once, before the loop. The cursor is
     * closed here in the finally block, so callers must not reuse it.
     */
    private List<Receipt> cursorToList(Cursor c) {
        List<Receipt> mensagens = null;
        if (c != null) {
            try {
                if (c.moveToNext()) {
                    mensagens = new ArrayList<>();
                    int indexSequencial = c.getColumnIndex("sequencial");
                    int indexSituacao = c.getColumnIndex("situacao");
                    int indexMensagem = c.getColumnIndex("mensagem");
                    int indexDataLeitura = c.getColumnIndex("data_leitura");

                    do {
                        int id = c.getInt(indexSequencial);
                        String situacao = c.getString(indexSituacao);
                        String mensagem = c.getString(indexMensagem);
                        Date dataLeitura = null;
                        try {
                            dataLeitura = DateUtils.parseDate(c.getString(indexDataLeitura));
                        } catch (Exception e) {
                            // missing or malformed read date is left unset
                        }

                        Receipt msg = new Receipt();
                        msg.setId(id);
                        msg.setStatus(situacao);
                        msg.setMessage(mensagem);
                        // The issue date is set only when parsing succeeded, so a missing or
                        // malformed data_leitura leaves the Receipt's own default in place.
                        if (dataLeitura != null)
                            msg.setIssueDate(dataLeitura);
                        mensagens.add(msg);

                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }
        return mensagens;
    }

    /**
     * Writes to the local "mensagens" table, not the remote one; a failure shows an error dialog
     * instead of reaching the caller.
     */
    public void insert(Receipt mensagem) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
            db.insert("mensagens", null, toContentValues(mensagem));
        } catch (Exception e) {
            DialogUtil.showError(e, "Erro ao tentar incluir o Grupo no banco", context);
        }
    }

    public void update(Receipt mensagem) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
            // Matches on sequencial bound as a parameter; sequencial is also among the written
            // values, so it is rewritten with the same id.
            db.update("mensagens", toContentValues(mensagem), "sequencial = ?", new String[]{String.valueOf(mensagem.getId())});
        } catch (Exception e) {
            DialogUtil.showError(e,
                    "Erro ao tentar alterar Mensagem. ID: " + mensagem.getId(), context);
        }
    }

    /**
     * Removes the local row whose sequencial equals the receipt id, then closes the database in
     * the finally block.
     */
    public void delete(Receipt mensagem) {
        SQLiteDatabase db = null;
        try {
            String where = "sequencial = " + mensagem.getId();
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM mensagens WHERE " + where);
        } catch (Exception e) {
            DialogUtil.showError(e, "Erro ao tentar limpar tabela mensagens", context);
        } finally {
            db.close();
        }
    }

    /**
     * Returns every local message, or null when the table is empty or the query fails; the
     * database is closed after the cursor has been read.
     */
    public List<Receipt> findAll() {
        List<Receipt> all = null;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "SELECT * FROM mensagens";
            Cursor c = db.rawQuery(sql, null);
            all = cursorToList(c);

        } catch (Exception e) {
            Log.e("MensagemDao.recuperarTodos", "Erro ao recuperar todas as Licencas: " + e.getMessage());
        } finally {
            db.close();
        }

        return all;
    }

    /**
     * Same as findAll but limited to rows whose situacao is exactly 'LIDA'.
     */
    public List<Receipt> findAllLidas() {
        List<Receipt> all = null;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "SELECT * FROM mensagens WHERE situacao = 'LIDA'" ;
            Cursor c = db.rawQuery(sql, null);
            all = cursorToList(c);

        } catch (Exception e) {
            Log.e("MensagemDao.recuperarTodos", "Erro ao recuperar todas as Licencas: " + e.getMessage());
        } finally {
            db.close();
        }

        return all;
    }

    /**
     * Same as findAll but limited to rows whose situacao is exactly 'ENVIADA'.
     */
    public List<Receipt> findAllEnviadas() {
        List<Receipt> all = null;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "SELECT * FROM mensagens WHERE situacao = 'ENVIADA'" ;
            Cursor c = db.rawQuery(sql, null);
            all = cursorToList(c);

        } catch (Exception e) {
            Log.e("MensagemDao.recuperarTodos", "Erro ao recuperar todas as Licencas: " + e.getMessage());
        } finally {
            db.close();
        }

        return all;
    }

    /**
     * Returns the first matching row or null. For an id with no row, cursorToList returns null,
     * the get(0) call throws, the exception is logged as not found, and null is returned.
     */
    public Receipt findBySequencial(long id) {
        Receipt msg = null;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            String sql = "SELECT * FROM mensagens WHERE sequencial = " + id;
            Cursor c = db.rawQuery(sql, null);
            List<Receipt> lista = cursorToList(c);
            msg = lista.get(0);
        } catch (Exception e) {
            Log.e("MensagemDao.", "Mensagem " + id + " Não Encontrada");

        } finally {
            db.close();
        }

        return msg;
    }


    /**
     * The status is compared without regard to case but written as given. ENVIADA records the
     * current time in data_envio; LIDA records the receipt's issue date in data_leitura. For any
     * other status no statement is prepared, nothing is updated, and the resulting exception is
     * only logged.
     */
    public void updateSituacaoMySQL(Connection conn, Receipt receipt) {
        PreparedStatement psUpdate = null;

        try {
            if (receipt.getStatus().equalsIgnoreCase("ENVIADA")) {
                psUpdate = conn.prepareStatement("UPDATE mensagens_mobile SET situacao = ?, data_envio = ?  WHERE sequencial = ?");
            } else if (receipt.getStatus().equalsIgnoreCase("LIDA")) {
                psUpdate = conn.prepareStatement("UPDATE mensagens_mobile SET situacao = ?, data_leitura = ?  WHERE sequencial = ?");
            }

            psUpdate.setString(1, receipt.getStatus());
            if (receipt.getStatus().equalsIgnoreCase("ENVIADA")) {
                // The send time is the device clock at the moment of the call, formatted as text
                // such as "2024-03-05 14:07:00".
                psUpdate.setString(2, DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            } else if (receipt.getStatus().equalsIgnoreCase("LIDA")) {
                // The read time comes from the receipt rather than from the clock, so it keeps the
                // moment the message was read.
                psUpdate.setString(2, DateUtils.formatDate(receipt.getIssueDate(), "yyyy-MM-dd HH:mm:ss"));
            }
            psUpdate.setLong(3, receipt.getId());
            psUpdate.execute();

        } catch (Exception e) {
            Log.e("alterarLicencaMySQL", "ERRO " + e.getMessage());
        } finally {
            // The statement is closed even when preparing or executing it failed.
            ConnectionFactory.closeStatement(psUpdate);
        }
    }

    /**
     * The situacao column is not set by this insert.
     */
    public void insertIntoMySQL(Connection conn, String mensagem, long codigoVendedor) {
        PreparedStatement psInsert = null;

        try {
            Date date = new Date();

            psInsert = conn.prepareStatement("INSERT INTO mensagens_mobile (data_criacao, mensagem, codigo_vendedor) values(?,?,?);");

            // The creation time is the current device time, passed as a Timestamp rather than as
            // formatted text.
            psInsert.setTimestamp(1, new java.sql.Timestamp(date.getTime()));
            psInsert.setString(2, mensagem);
            psInsert.setLong(3, codigoVendedor);

            psInsert.execute();
        } catch (Exception e) {
            Log.e("alterarLicencaMySQL", "ERRO " + e.getMessage());
        } finally {
            ConnectionFactory.closeStatement(psInsert);
        }
    }

    /**
     * Reads only the pending rows of the seller given by the licence's type code, and maps
     * data_leitura to the issue date. Returns a LinkedList, or null when no row matches or the
     * query fails.
     */
    public List<Receipt> findAllFromMySQL(Connection conn) {
        List<Receipt> mensagens = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = conn.prepareStatement(SQL_SELECT_PENDENTES);
            ps.setInt(1, MainActivity.licenca.getTypeCode());
            rs = ps.executeQuery();

            if (rs.next()) {
                mensagens = new LinkedList<>();
                do {
                    Receipt msg = new Receipt();
                    msg.setId(rs.getLong("sequencial"));
                    msg.setIssueDate(rs.getTimestamp("data_leitura"));
                    msg.setStatus(rs.getString("situacao"));
                    msg.setMessage(rs.getString("mensagem"));

                    mensagens.add(msg);
                } while (rs.next());
            }

        } catch (Exception e) {
            Log.e("buscarMensagemMySQL", "ERRO ao tentar buscar dados do MySQL: " + e.getMessage());
        } finally {
            // The statement and result set are released whether or not reading succeeded.
            ConnectionFactory.closeStatementAndResults(ps, rs);
        }

        return mensagens;
    }
}
