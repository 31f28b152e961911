/*
 * Reads customers and their related data from local DAOs, passing each DAO SQL WHERE and ORDER BY
 * fragments built as text. findCustomerById fills one customer with the records found by its city,
 * bairro and payment codes and with its latest order, which it gets from SalesOrderService.
 * hasOverdueDebts checks a customer's installments against the shared clock MainActivity.agora,
 * allowing a tolerance taken from the company record. Each method gets its DAO from the given
 * Context on every call, so nothing is kept between calls.
 */
package com.cyvevel.makrovendas.dao;

import android.content.Context;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.dao2.BairroDao;
import com.cyvevel.makrovendas.dao2.CidadeDao;
import com.cyvevel.makrovendas.dao2.ClienteDao;
import com.cyvevel.makrovendas.dao2.DebitosDao;
import com.cyvevel.makrovendas.dao2.EmpresaDao;
import com.cyvevel.makrovendas.dao2.PlanoPgtoDao;
import com.cyvevel.makrovendas.dao2.VisitaDao;
import com.cyvevel.makrovendas.dao2.VisitaMotivoDao;
import com.cyvevel.makrovendas.model.Cliente;
import com.cyvevel.makrovendas.model.Invoice;
import com.cyvevel.makrovendas.model.Parcela;
import com.cyvevel.makrovendas.model.Sale;
import com.cyvevel.makrovendas.model.Seller;
import com.cyvevel.makrovendas.model.Unit;
import com.cyvevel.makrovendas.model.Unidade;
import com.cyvevel.makrovendas.model.Vendedor;
import com.cyvevel.makrovendas.util.DateUtils;

import java.util.Date;
import java.util.List;

public class CustomerService {

    /**
     * orderBy is appended verbatim after ORDER BY, so callers must pass a column expression. id is
     * matched against cod_cidade.
     */
    public List<Cliente> listCustomersByCity(int id, String orderBy, Context context) {
        ClienteDao dao = ClienteDao.getInstance(context);
        List<Cliente> lista = dao.findWhere("WHERE cod_cidade = "+id+" ORDER BY "+orderBy);
        return lista;
    }

    public Vendedor findCityById(int id, Context context) {
        CidadeDao dao = CidadeDao.getInstance(context);
        return dao.findByCodigo(id);
    }

    /**
     * Shifts each installment's due date forward by the company's tolerance days and stops at the
     * first shifted date earlier than MainActivity.agora. The tolerance is getDiasBloqueio parsed
     * by Integer.parseInt, which throws NumberFormatException on non-numeric text. With 5
     * tolerance days, an installment due 6 days before agora counts as overdue. One due exactly 5
     * days before, at the same time of day, does not, because compareTo returns 0. A null
     * installment list yields false.
     */
    public boolean hasOverdueDebts(Context context, long idCliente) {
        boolean hasDebts = false;
        DebitosDao dao = DebitosDao.getInstance(context);
        List<Parcela> list = dao.findByCliente(idCliente);
        EmpresaDao empresaDao = EmpresaDao.getInstance(context);
        Integer diasTolerancia = Integer.parseInt(empresaDao.loadLocal().getDiasBloqueio());
        if (list != null) {
            for (int i=0;i<list.size();i++) {
                Date vencimento = list.get(i).getVencimento();
                vencimento = DateUtils.addDays(vencimento, diasTolerancia);
                if (vencimento.compareTo(MainActivity.agora) < 0) {
                    hasDebts = true;
                    break;
                }
            }
        }
        return hasDebts;
    }

    /**
     * Sets on each visit the reason found by its reason id; a visit whose reason is not found is
     * left as it is. A null list from the DAO is returned as null.
     */
    public List<Invoice> listCustomerVisits(Context context, long cliente) {
        VisitaDao dao = VisitaDao.getInstance(context);
        VisitaMotivoDao motivoDao = VisitaMotivoDao.getInstance(context);
        List<Invoice> lista = dao.listarPorCliente(cliente);
        if (lista == null) return null;
        for (Invoice item : lista) {
            Seller visitaMotivo = motivoDao.buscarPorId(item.getReasonId());
            if (visitaMotivo != null) {
                item.setReason(visitaMotivo);
            }
        }
        return lista;
    }

    /**
     * String.valueOf turns a null search into the text null, which is then matched literally.
     */
    public List<Cliente> searchCustomersByName(String cliente, String orderBy, Context context) {
        ClienteDao dao = ClienteDao.getInstance(context);
        // single quotes are doubled so the text stays inside the SQL literal
        List<Cliente> list = dao.findWhere("WHERE nome_fantasia LIKE '%"+String.valueOf(cliente).replace("'", "''")+"%' ORDER BY "+orderBy);
        return list;
    }

    public List<Cliente> listCustomersOrdered(String orderBy, Context context) {
        ClienteDao dao = ClienteDao.getInstance(context);
        List<Cliente> lista = dao.findWhere("ORDER BY "+orderBy);
        return lista;
    }

    /**
     * Only the first row of the result is used, and null is returned when the DAO yields no list.
     * The payment plan is looked up by getDiaVencimento, and the last order is set only when
     * findLastOrder finds one.
     */
    public Cliente findCustomerById(long id, Context context) {
        ClienteDao dao = ClienteDao.getInstance(context);
        Cliente entry = null;
        List<Cliente> lista = dao.findWhere("WHERE cod_cliente = "+id);
        if (lista != null) {
            entry = lista.get(0);
            Vendedor city = findCityById(entry.getCodigoCidade(), context);
            entry.setVendedor(city);
            Unidade bairro = findBairroById(entry.getCodigoBairro(), context);
            entry.setUnidade(bairro);
            Unit planoPagamento = findPaymentById(entry.getDiaVencimento(), context);
            entry.setPlanoPagamento(planoPagamento);
            SalesOrderService pedidoService = new SalesOrderService();
            Sale lastOrder = pedidoService.findLastOrder(entry.getCodigoCliente(), context);
            if (lastOrder != null) {
                entry.setUltimaVenda(lastOrder);
            }
        }
        return entry;
    }

    public Unit findPaymentById(int id, Context context) {
        PlanoPgtoDao dao = PlanoPgtoDao.getInstance(context);
        return dao.findByCode(id);
    }

    public Unidade findBairroById(int id, Context context) {
        BairroDao dao = BairroDao.getInstance(context);
        return dao.findById(id);
    }

    /**
     * Same matching and quoting as searchCustomersByName, but on the razao column.
     */
    public List<Cliente> searchCustomersByCompany(String cliente, String orderBy, Context context) {
        ClienteDao dao = ClienteDao.getInstance(context);
        List<Cliente> list = dao.findWhere("WHERE razao LIKE '%"+String.valueOf(cliente).replace("'", "''")+"%' ORDER BY "+orderBy);
        return list;
    }

    /**
     * Filters on the debitos column: equal to 0 here, and greater than 0 in listCustomersWithDebt.
     */
    public List<Cliente> listCustomersWithoutDebt(String orderBy, Context context) {
        ClienteDao dao = ClienteDao.getInstance(context);
        List<Cliente> lista = dao.findWhere("WHERE debitos = 0 ORDER BY "+orderBy);
        return lista;
    }

    public List<Cliente> listCustomersWithDebt(String orderBy, Context context) {
        ClienteDao dao = ClienteDao.getInstance(context);
        List<Cliente> lista = dao.findWhere("WHERE debitos > 0 ORDER BY "+orderBy);
        return lista;
    }

}
