/*
 * Names the local SQLite tables and their columns as string constants, grouped in nested abstract
 * holder classes, one per entity. Each DAO in this package extends one holder, so TABELA and the
 * column constants can be used unqualified in its SQL and ContentValues. Holders that implement
 * BaseColumns also inherit Android's standard _ID and _COUNT column names. Only the payment-plan,
 * order-item, order and route holders declare columns; the rest are empty.
 */
package com.cyvevel.makrovendas.dao2;

import android.provider.BaseColumns;

/**
 * Declared final so it cannot be subclassed; DAOs extend the nested holders, not this class.
 */
public final class DbContract {

    /**
     * Empty common root for the header and detail holders below; it does not implement BaseColumns
     * itself.
     */
    public static abstract class BaseContract {

    }

    public static abstract class ContractHeader extends BaseContract implements BaseColumns {

    }

    public static abstract class ContractDetail extends BaseContract implements BaseColumns {

    }

    public static abstract class AtendimentoContract implements BaseColumns {

    }

    public static abstract class BairroContract implements BaseColumns {

    }

    public static abstract class DescontoContract implements BaseColumns {

    }

    public static abstract class PrecoContract implements BaseColumns {

    }

    public static abstract class EmpresaContract implements BaseColumns {

    }

    public static abstract class CategoriaContract implements BaseColumns {

    }

    public static abstract class OperacaoContract implements BaseColumns {

    }

    public static abstract class JustificativaContract implements BaseColumns {

    }

    public static abstract class PlanoPgtoContract implements BaseColumns {

        public static final String TABELA = "plano_pgto";

        /**
         * Same column name as PedidoContract.COD_PLANO_PAGAMENTO, so a plan code stored on an
         * order matches a row of this table.
         */
        public static final String CODIGO = "cod_plano_pgto";

        public static final String DESCRICAO = "descricao";

        /**
         * Holds the average term that PlanoPgtoDao.fetchFromServer computes on the server from the
         * plan's installment columns.
         */
        public static final String PRAZO_MEDIO = "prazo_medio";
    }

    public static abstract class VisitaContract implements BaseColumns {

    }

    public static abstract class MovimentoContract implements BaseColumns {

    }

    public static abstract class TodosPedidosContract implements BaseColumns {

        public static final String TABELA = "todos_itens_pedidos";

        public static final String COD_MERCADORIA = "cod_mercadoria";

        /**
         * Same name as PedidoContract.NUM_PEDIDO; an item row is tied to its order only through
         * this value.
         */
        public static final String NUM_PEDIDO = "num_pedido";

        public static final String PRECO_TABELA = "preco_tabela";

        public static final String PRECO_VENDA = "preco_venda";

        public static final String QUANTIDADE = "quantidade";

        /**
         * Spelled sub_total here but subtotal in PedidoContract, so the two SUB_TOTAL constants
         * are not interchangeable.
         */
        public static final String SUB_TOTAL = "sub_total";

        public static final String TIPO_PEDIDO = "tipo_pedido";

        public static final String VOLUME = "volume";

    }

    public static abstract class MercadoriaContract implements BaseColumns {

    }

    public static abstract class QuantidadeContract implements BaseColumns {

    }

    public static abstract class PedidoContract implements BaseColumns {

        public static final String TABELA = "todos_pedidos";

        public static final String COD_CLIENTE = "cod_cliente";

        public static final String COD_PLANO_PAGAMENTO = "cod_plano_pgto";

        public static final String COD_VENDEDOR = "cod_vendedor";

        public static final String DESCONTO = "desconto_venda";

        /**
         * PedidoDao2 stores this as text in the pattern yyyy-MM-dd HH:mm:ss rather than as a
         * number.
         */
        public static final String DATA_VENDA = "dt_hora_venda";

        public static final String FORMA_PAGAMENTO = "forma_pgto";

        public static final String JUSTIFICATIVA = "justificativa";

        public static final String NUM_PEDIDO = "num_pedido";

        public static final String OBS = "obs";

        /**
         * PedidoDao2.fetchFromServer gives every order it copies the value F here.
         */
        public static final String SITUACAO = "situacao";

        public static final String SUB_TOTAL = "subtotal";

    }

    public static abstract class NegocioContract implements BaseColumns {

    }

    public static abstract class ItemContract implements BaseColumns {

    }

    public static abstract class ProdutoContract implements BaseColumns {

    }

    public static abstract class VendedorContract implements BaseColumns {

    }

    public static abstract class RotaContract implements BaseColumns {

        public static final String TABELA = "rotas";

        public static final String CODIGO = "codigo";

        public static final String DESCRICAO = "descricao";

        public static final String OBSERVACAO_ROTA = "observacao_rota";

        /**
         * Stores a semicolon-terminated list of weekday names built by RotaDao.fetchFromServer,
         * such as Segunda;Sexta;.
         */
        public static final String DIAS_ATEND = "dias_atend";
    }

    public static abstract class ClienteContract implements BaseColumns {

    }
}
