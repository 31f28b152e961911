/*
 * Manages price rules, held as Venda objects in ChavePrecoDao, and fills each rule with its
 * Cliente and Product read from ClienteDao and MercadoriaDao. The searches join the rule table to
 * the cliente or mercadoria table inside the WHERE text. Every method here that returns rules
 * passes them through fillPriceRuleDetails. Adding a rule through logPriceRuleInclusion also
 * records a seller activity in the local store that ActivitySyncService reads and uploads.
 */
package com.cyvevel.makrovendas.dao;

import android.content.Context;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.dao2.ChavePrecoDao;
import com.cyvevel.makrovendas.dao2.ClienteDao;
import com.cyvevel.makrovendas.dao2.MercadoriaDao;
import com.cyvevel.makrovendas.model.Cliente;
import com.cyvevel.makrovendas.model.ContaReceber;
import com.cyvevel.makrovendas.model.Product;
import com.cyvevel.makrovendas.model.Venda;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PricePolicyService {

    /**
     * Returns whatever ChavePrecoDao.getLastCode reports; no rows are counted here.
     */
    public long countPriceRules(Context context) {
        ChavePrecoDao dao = ChavePrecoDao.getInstance(context);
        long quantidade = dao.getLastCode();
        return quantidade;
    }

    public void deletePriceRule(Venda item, Context context) {
        ChavePrecoDao dao = ChavePrecoDao.getInstance(context);
        dao.update(item);
    }

    public void deletePriceRuleById(long id, Context context) {
        ChavePrecoDao dao = ChavePrecoDao.getInstance(context);
        dao.deleteById(id);
    }

    public List<Venda> searchPriceRulesByCustomer(String description, Context context) {
        ChavePrecoDao dao = ChavePrecoDao.getInstance(context);
        // single quotes are doubled so the text stays inside the SQL literal
        List<Venda> lista = dao.findByFilter("WHERE razao LIKE '%"+String.valueOf(description).replace("'", "''")+"%' AND cliente.cod_cliente = chave_preco.cod_cliente");
        fillPriceRuleDetails(lista, context);
        return lista;
    }

    /**
     * Nothing happens unless insert returns true. The location checker is refreshed with atualizar
     * before latitude and longitude are read, so the activity carries the coordinates from that
     * refresh. The activity stores the rule code as its reference, sets activity and record type
     * to 1, and adds a note with the customer id, getIdVendedor under the MERCADORIA label and
     * getTotal as the discount.
     */
    public void logPriceRuleInclusion(Venda priceRule, Context context) {
        ChavePrecoDao dao = ChavePrecoDao.getInstance(context);
        if (dao.insert(priceRule)) {
            ContaReceber contaReceber = new ContaReceber();
            contaReceber.setCodCliente(priceRule.getIdCliente());
            contaReceber.setCodigoVendedor(MainActivity.licenca.getTypeCode());
            contaReceber.setDataHora(new Date());
            MainActivity.atualizacaoChecker.atualizar();
            contaReceber.setLatitude(MainActivity.atualizacaoChecker.getLatitude());
            contaReceber.setLongitude(MainActivity.atualizacaoChecker.getLongitude());
            contaReceber.setReferencia(priceRule.getCodigo());
            contaReceber.setTipoAtividade(1);
            contaReceber.setTipoRegistro(1);
            contaReceber.setObservacao("INCLUIU CHAVE DE PRECO NO PALM [CLIENTE: "+priceRule.getIdCliente()+"] [MERCADORIA: "+priceRule.getIdVendedor()+"] [DESCONTO: "+priceRule.getTotal()+"]");
            ActivitySyncService service = new ActivitySyncService();
            service.saveActivity(context, contaReceber);
        }
    }

    /**
     * Changes the rules in place, and a null list does nothing. Each rule's getIdCliente selects
     * its Cliente and getIdVendedor selects its Product, so two lookups run per rule.
     */
    public void fillPriceRuleDetails(List<Venda> list, Context context) {
        if (list != null) {
            for (int i=0;i<list.size();i++) {
                Cliente customer = ClienteDao.getInstance(context).findById(list.get(i).getIdCliente());
                list.get(i).setCliente(customer);
                Product product = MercadoriaDao.getInstance(context).findById(list.get(i).getIdVendedor());
                list.get(i).setMercadoria(product);
            }
        }
    }

    /**
     * id is a customer id passed to findByClient. The single rule is wrapped in a one-element list
     * only so fillPriceRuleDetails can be reused, and the same filled object is returned. Returns
     * null when no rule is found.
     */
    public Venda loadPriceRule(long id, Context context) {
        ChavePrecoDao dao = ChavePrecoDao.getInstance(context);
        Venda priceRule = dao.findByClient(id);
        if (priceRule != null) {
            List<Venda> list = new ArrayList<>();
            list.add(priceRule);
            fillPriceRuleDetails(list, context);
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Like searchPriceRulesByCustomer, but matches descricao on mercadoria, joined by
     * cod_mercadoria.
     */
    public List<Venda> searchPriceRulesByProduct(String description, Context context) {
        ChavePrecoDao dao = ChavePrecoDao.getInstance(context);
        List<Venda> lista = dao.findByProductFilter("WHERE descricao LIKE '%"+String.valueOf(description).replace("'", "''")+"%' AND mercadoria.cod_mercadoria = chave_preco.cod_mercadoria");
        fillPriceRuleDetails(lista, context);
        return lista;
    }

    public List<Venda> listPriceRules(Context context) {
        ChavePrecoDao dao = ChavePrecoDao.getInstance(context);
        List<Venda> list = dao.findAll();
        fillPriceRuleDetails(list, context);
        return list;
    }

    /**
     * Same wrapping as loadPriceRule, but the rule is looked up by its own id rather than by
     * customer.
     */
    public Venda findPriceRuleById(long id, Context context) {
        ChavePrecoDao dao = ChavePrecoDao.getInstance(context);
        Venda priceRule = dao.findById(id);
        if (priceRule != null) {
            List<Venda> list = new ArrayList<>();
            list.add(priceRule);
            fillPriceRuleDetails(list, context);
            return list.get(0);
        } else {
            return null;
        }
    }
    
}
