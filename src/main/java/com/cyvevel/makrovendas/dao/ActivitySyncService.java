/*
 * Moves seller activity records of type ContaReceber from local storage, reached through
 * SellerActivityDao, to a remote database over a JDBC Connection. saveActivity stores records one
 * at a time, loadActivities reads them back together, and sendActivities uploads them and returns
 * a readable report with one line per record.
 */
package com.cyvevel.makrovendas.dao;

import android.content.Context;

import com.cyvevel.makrovendas.dao2.SellerActivityDao;
import com.cyvevel.makrovendas.model.ContaReceber;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class ActivitySyncService {

    /**
     * Turns autocommit off and leaves it off, so each record gets its own commit. A failure rolls
     * back only that record, and the loop moves on to the next one. With three records where the
     * second throws, the report holds a success line, then a failure line carrying the exception
     * message, then a success line. A null list returns only the header.
     */
    public String sendActivities(Context context, Connection connection, List<ContaReceber> contaReceberList) throws SQLException {
        String mensagem = "Relatorio de Envio:\n\n";
        if (contaReceberList != null) {
            SellerActivityDao dao = SellerActivityDao.getInstance(context);
            connection.setAutoCommit(false);
            boolean falhou = false;
            for (int i=0;i<contaReceberList.size();i++) {
	           try {
                   dao.insertRemote(contaReceberList.get(i), connection);
                   connection.commit();
                   mensagem += "Atividade vendedor: "+contaReceberList.get(i).getCodCliente()+"     enviado com sucesso!\n";
	            } catch (Exception x) {
	                connection.rollback();
	                falhou = true;
	                mensagem += "Atividade vendedor: "+contaReceberList.get(i).getCodCliente()+"     falha no processo de envio. "+x.getMessage()+"\n";
	            }
            }
            // the local activities are cleared only once every one was sent
            if (!falhou) dao.clear();

        }
        return mensagem;
    }

    public List<ContaReceber> loadActivities(Context context) {
        SellerActivityDao dao = SellerActivityDao.getInstance(context);
        return dao.listAll();
    }

    public void saveActivity(Context context, ContaReceber contaReceber) {
        SellerActivityDao dao = SellerActivityDao.getInstance(context);
        dao.insert(contaReceber);
    }

}
