package com.cyvevel.makrovendas.dao;

import android.content.Context;

import com.cyvevel.makrovendas.dao2.DebitosDao;
import com.cyvevel.makrovendas.model.Parcela;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.util.List;

public class InstallmentService {

    /**
     * Método que localiza a parcela de um pedido.
     * @return Retorna a primeira parcela encontrada para o pedido e parcela, ou null.
     */
    public Parcela findInstallment(Context context, Long pedido, long parcela){
        try {
            DebitosDao dao = DebitosDao.getInstance(context);
            String filter = " WHERE pedido = " + pedido + " AND parcela = " + parcela;
            List<Parcela> parcelas = dao.findWhere(filter);
            if (parcelas != null){
                return parcelas.get(0);
            }
        } catch (Exception x) {
            DialogUtil.showError(x, "", context);
            return null;
        }
        return null;
    }
    
}
