/*
 * Builds WHERE clauses on prazo_medio and passes them to findForSale of the PlanoPgtoDao instance
 * taken once in the constructor, which returns the matching Unit list.
 */
package com.cyvevel.makrovendas.dao;

import android.content.Context;

import com.cyvevel.makrovendas.dao2.PlanoPgtoDao;
import com.cyvevel.makrovendas.model.Unit;

import java.util.List;

public class PrazoDao {

    PlanoPgtoDao store;

    public PrazoDao(Context context) {
        this.store = PlanoPgtoDao.getInstance(context);
    }

    public Unit findAvista() {
        String query = " WHERE prazo_medio = 0";
        // Takes the first plan with an average term of zero and requires at least one such plan to
        // exist, since get(0) on an empty list throws.
        return store.findForSale(query).get(0);
    }

    public List<Unit> findUpToPrazo(Unit plano) {
        String query = " WHERE prazo_medio <= " + plano.getAverageTerm();
        return store.findForSale(query);
    }

    public List<Unit> findPositiveUpToPrazo(Unit plano) {
        // Same bound as findUpToPrazo but leaves out the zero-term plans; for an average term of
        // 30, it keeps plans with 0 < prazo_medio <= 30.
        String query = " WHERE prazo_medio <= " + plano.getAverageTerm() + " AND prazo_medio > 0";
        return store.findForSale(query);
    }
}
