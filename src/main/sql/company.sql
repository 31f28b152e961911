-- Company database (the company MySQL server named by the licence's config_url /
-- config_url_local). Load into the database makro_empresa (setup-mariadb.sh does it).
--
-- Every table and column that the app's JDBC SQL (src/main/java/.../dao2/*Dao*.java) reads or
-- writes, in its plainest form. Types follow the JDBC getters/setters the code uses:
--   getInt / setInt           -> INT          getLong / setLong -> BIGINT
--   getDouble / setDouble     -> DECIMAL (money, quantities) or DOUBLE (coordinates)
--   getString ('S'/'N' flags) -> CHAR(1)      getString (text)  -> VARCHAR
--   getTimestamp/setTimestamp -> DATETIME, or DATE where the SQL compares with DATE(NOW())
--   getByte                   -> TINYINT
-- The SQL names tables in mixed case (F033 / f033, F050b / f050b, Pesagem_Caixaria ...); the
-- server runs with lower_case_table_names=1, so the names are written here in lower case.
-- Note: F050B/F051B of the stock and debt queries are the same tables as f050b/f051b, the
-- orders the app sends.
-- Columns are nullable with NULL defaults unless the app's own SQL needs more (noted inline).
-- No data rows: tests seed their own.

-- ---------------------------------------------------------------- company / configuration

-- f001: company data (EmpresaDao.loadFromMySql: FROM f007 f07, f001 f01, no join condition;
-- a single row is expected).
DROP TABLE IF EXISTS f001;
CREATE TABLE f001 (
    fantasia      VARCHAR(100) NULL,   -- getString
    empresa       VARCHAR(100) NULL,   -- getString (razao social)
    email         VARCHAR(100) NULL,   -- getString (SMTP user / From)
    senha_email   VARCHAR(100) NULL,   -- getString
    servidor_smtp VARCHAR(100) NULL,   -- getString
    smtp_porta    INT          NULL,   -- getInt
    cgc           VARCHAR(20)  NULL    -- getString (CNPJ, e.g. '41.944.968/0001-53')
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- f007: company parameters (a single row: ClienteDao uses "(SELECT F007.PEDIDO_MINIMO FROM
-- F007)" as a scalar subquery, which fails with more than one row).
DROP TABLE IF EXISTS f007;
CREATE TABLE f007 (
    bloquear_vendas_cliente_devedor CHAR(1)       NULL,  -- getString 'S'/'N'
    bloquear_venda_cliente_palm     CHAR(1)       NULL,  -- getString 'S'/'N'
    bloquear_vendas_sem_estoque     CHAR(1)       NULL,  -- getString 'S'/'N'
    perc_acrescimo_pf               DECIMAL(9,4)  NULL,  -- getDouble
    numero_vendas_para_palm         INT           NULL,  -- getInt
    validar_limite_cliente_palm     CHAR(1)       NULL,  -- getString 'S'/'N'
    somar_descontos_palm            CHAR(1)       NULL,  -- getString 'S'/'N'
    dias_bloqueio                   INT           NULL,  -- getInt
    vendedor_altera_plano_palm      CHAR(1)       NULL,  -- getString 'S'/'N'
    validar_gps_palm                CHAR(1)       NULL,  -- getString 'S'/'N'
    enviar_email_vendas_palm        CHAR(1)       NULL,  -- getString 'S'/'N'
    pedido_minimo                   INT           NULL,  -- COALESCE(...,0)=0 test: 0 = off
    horas_caixa_estoque_palm        INT           NULL,  -- getInt
    horas_carcaca_estoque_palm      INT           NULL   -- getInt
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- f016: sellers (VendedorDao, and the seller filter of every query).
DROP TABLE IF EXISTS f016;
CREATE TABLE f016 (
    codigo                 INT           NOT NULL,  -- getInt; WHERE codigo = licence seller
    nome                   VARCHAR(100)  NULL,      -- getString
    horas_atualizacao_palm INT           NULL,      -- getInt (sync time limit, hours)
    ultimo_pedido          BIGINT        NULL,      -- getLong / UPDATE ... SET = setLong
    perc_acrescimo_tabela  DECIMAL(9,4)  NULL,      -- getDouble
    grupo_vendedor         VARCHAR(255)  NULL,      -- getString: CSV of seller codes, '' or NULL
    vendas_com_palm        INT           NULL,      -- WHERE VENDAS_COM_PALM = 1
    codigo_coordenador     INT           NULL,
    codigo_gerente         INT           NULL,
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- code / description lists

DROP TABLE IF EXISTS f012;            -- cities (CidadeDao)
CREATE TABLE f012 (
    codigo    INT          NOT NULL,  -- getInt
    descricao VARCHAR(100) NULL,      -- getString
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f013;            -- neighbourhoods (BairroDao)
CREATE TABLE f013 (
    codigo    INT          NOT NULL,  -- getInt
    descricao VARCHAR(100) NULL,      -- getString
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- f014: routes (RotaDao). The app calls rs.getString(day).trim() without a null check, so the
-- day flags default to 'N' instead of NULL.
DROP TABLE IF EXISTS f014;
CREATE TABLE f014 (
    codigo          INT          NOT NULL,              -- getInt
    descricao       VARCHAR(100) NULL,                  -- getString
    observacao_rota VARCHAR(255) NULL,                  -- getString
    domingo         CHAR(1)      NOT NULL DEFAULT 'N',  -- getString 'S'/'N'
    segunda         CHAR(1)      NOT NULL DEFAULT 'N',
    terca           CHAR(1)      NOT NULL DEFAULT 'N',
    quarta          CHAR(1)      NOT NULL DEFAULT 'N',
    quinta          CHAR(1)      NOT NULL DEFAULT 'N',
    sexta           CHAR(1)      NOT NULL DEFAULT 'N',
    sabado          CHAR(1)      NOT NULL DEFAULT 'N',
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f017;            -- product classes (ClasseDao; joined to f034.classe)
CREATE TABLE f017 (
    codigo    INT          NOT NULL,  -- getInt
    descricao VARCHAR(100) NULL,      -- getString
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f019;            -- product groups (GrupoDao)
CREATE TABLE f019 (
    codigo    INT          NOT NULL,  -- getInt
    descricao VARCHAR(100) NULL,      -- getString
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS visitas_motivo;  -- visit reasons (VisitaMotivoDao)
CREATE TABLE visitas_motivo (
    codigo    INT          NOT NULL,  -- getInt
    descricao VARCHAR(100) NULL,      -- getString
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- f029: payment plans (PlanoPgtoDao). Prazo_Medio = (Parcela01 + ... + Parcela12) / Parcelas:
-- the instalment day columns default to 0 so that an unused one does not turn the sum NULL.
DROP TABLE IF EXISTS f029;
CREATE TABLE f029 (
    codigo    INT          NOT NULL,           -- getInt("Codigo")
    descricao VARCHAR(100) NULL,               -- getString("Descricao")
    parcela01 INT          NOT NULL DEFAULT 0, -- days of each instalment
    parcela02 INT          NOT NULL DEFAULT 0,
    parcela03 INT          NOT NULL DEFAULT 0,
    parcela04 INT          NOT NULL DEFAULT 0,
    parcela05 INT          NOT NULL DEFAULT 0,
    parcela06 INT          NOT NULL DEFAULT 0,
    parcela07 INT          NOT NULL DEFAULT 0,
    parcela08 INT          NOT NULL DEFAULT 0,
    parcela09 INT          NOT NULL DEFAULT 0,
    parcela10 INT          NOT NULL DEFAULT 0,
    parcela11 INT          NOT NULL DEFAULT 0,
    parcela12 INT          NOT NULL DEFAULT 0,
    parcelas  INT          NOT NULL DEFAULT 1, -- number of instalments (divisor)
    inativo   CHAR(1)      NULL,               -- WHERE inativo = 'N'
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- clients

-- f033: clients (ClienteDao; its codigo/vendedor/bairro/cidade/rota are used by the seller
-- filter of the other lists). UPDATE f033 SET latitude, longitude WHERE codigo (CustomerUpdateTask).
DROP TABLE IF EXISTS f033;
CREATE TABLE f033 (
    codigo              BIGINT        NOT NULL,  -- getLong; setLong in the UPDATE
    bloqueado           CHAR(1)       NULL,      -- getString 'S'/'N'
    razao               VARCHAR(100)  NULL,      -- getString
    fantasia            VARCHAR(100)  NULL,      -- getString
    logradouro          VARCHAR(100)  NULL,      -- getString
    numero              INT           NULL,      -- getInt
    cidade              INT           NULL,      -- getInt -> f012.codigo
    bairro              INT           NULL,      -- getInt -> f013.codigo
    forma_pagto         VARCHAR(30)   NULL,      -- getString
    condicao_pagto      INT           NULL,      -- getInt -> f029.codigo
    telefone1           VARCHAR(20)   NULL,      -- getString
    telefone2           VARCHAR(20)   NULL,      -- getString
    cep                 VARCHAR(10)   NULL,      -- getString
    ultima_venda        DATE          NULL,      -- selected, not read
    latitude            DOUBLE        NULL,      -- getDouble / setDouble
    longitude           DOUBLE        NULL,      -- getDouble / setDouble
    vendedor            INT           NULL,      -- -> f016.codigo
    email               VARCHAR(100)  NULL,      -- getString
    limite_venda        DECIMAL(15,2) NULL,      -- getDouble
    estado              CHAR(2)       NULL,      -- selected, not read
    carteira            VARCHAR(20)   NULL,      -- getString
    boleta              VARCHAR(20)   NULL,      -- getString
    tipo_cliente        VARCHAR(20)   NULL,      -- getString
    pessoa              CHAR(1)       NULL,      -- getString 'F'/'J'
    cpf                 VARCHAR(14)   NULL,      -- getString
    identidade          VARCHAR(20)   NULL,      -- getString
    cnpj                VARCHAR(18)   NULL,      -- getString
    inscricao           VARCHAR(20)   NULL,      -- getString
    situacao_sefaz      TINYINT       NULL,      -- getByte
    rota                INT           NULL,      -- getInt -> f014.codigo
    pedido_minimo       INT           NULL,      -- read as FLAG_PEDIDO_MINIMO (getInt, 0/1)
    valor_pedido_minimo DECIMAL(15,2) NULL,      -- getDouble
    relatorio           CHAR(1)       NULL,      -- WHERE RELATORIO = 'S'
    inativo             CHAR(1)       NULL,      -- WHERE INATIVO = 'N'
    PRIMARY KEY (codigo),
    KEY idx_f033_vendedor (vendedor)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- f052: receivables (DebitosDao; ClienteDao.getTotalDebtAndLimit).
DROP TABLE IF EXISTS f052;
CREATE TABLE f052 (
    pedido           BIGINT        NULL,  -- getLong
    parcela          INT           NULL,  -- getInt
    origem           VARCHAR(20)   NULL,  -- getString
    codigo_cliente   BIGINT        NULL,  -- getInt; -> f033.codigo
    forma_pagamento  VARCHAR(30)   NULL,  -- getString
    data_faturamento DATE          NULL,  -- getTimestamp
    data_vencimento  DATE          NULL,  -- getTimestamp
    valor_vencimento DECIMAL(15,2) NULL,  -- getDouble
    conta_recebida   CHAR(1)       NULL,  -- WHERE CONTA_RECEBIDA = 'N'
    KEY idx_f052_cliente (codigo_cliente)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- f068: cheques (DebitosDao; ClienteDao.getTotalDebtAndLimit).
DROP TABLE IF EXISTS f068;
CREATE TABLE f068 (
    pedido           BIGINT        NULL,  -- getLong
    codigo_cliente   BIGINT        NULL,  -- getInt; -> f033.codigo
    data_emissao     DATE          NULL,  -- getTimestamp (as DATA_FATURAMENTO)
    data_compensacao DATE          NULL,  -- getTimestamp (as DATA_VENCIMENTO)
    valor            DECIMAL(15,2) NULL,  -- getDouble (as VALOR_VENCIMENTO)
    cheque_recebido  CHAR(1)       NULL,  -- WHERE CHEQUE_RECEBIDO = 'N'
    KEY idx_f068_cliente (codigo_cliente)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- products and stock

-- f034: products (MercadoriaDao; ClasseDao; ItemPedidoDao; getTotalDebtAndLimit).
DROP TABLE IF EXISTS f034;
CREATE TABLE f034 (
    codigo               BIGINT        NOT NULL,  -- getLong
    descricao            VARCHAR(100)  NULL,      -- getString
    preco_venda          DECIMAL(15,4) NULL,      -- getDouble
    classe               INT           NULL,      -- getInt -> f017.codigo
    subclasse            INT           NULL,      -- getInt
    grupo                INT           NULL,      -- getInt -> f019.codigo
    apresentacao         DECIMAL(15,3) NULL,      -- getDouble
    desconto_maximo      DECIMAL(9,4)  NULL,      -- getDouble
    desconto_promocao    DECIMAL(9,4)  NULL,      -- getDouble
    validar_estoque_palm CHAR(1)       NULL,      -- getString 'S'/'N'
    em_historico         CHAR(1)       NULL,      -- WHERE Em_Historico = 'N'
    relatorio            CHAR(1)       NULL,      -- WHERE RELATORIO = 'S'
    obs_tabela           VARCHAR(255)  NULL,      -- getString
    peso_padrao          DECIMAL(15,3) NULL,      -- getDouble
    peso_variavel        CHAR(1)       NULL,      -- getString 'S'/'N'
    unidade              VARCHAR(6)    NULL,      -- getString
    controle_caixaria    CHAR(1)       NULL,      -- 'S': stock = count of Pesagem_* rows
    controle_carcaca     CHAR(1)       NULL,      -- 'S': stock = count of Pesagem_* rows
    volume               INT           NULL,      -- stock in volumes (read as Volume, getDouble)
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- f050a / f051a: orders keyed in at the company, not yet invoiced (stock and debt queries).
DROP TABLE IF EXISTS f050a;
CREATE TABLE f050a (
    pedido         BIGINT  NOT NULL,
    codigo_cliente BIGINT  NULL,
    situacao       CHAR(1) NULL,      -- 'A' open; 'T','U' excluded from the stock count
    PRIMARY KEY (pedido)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f051a;
CREATE TABLE f051a (
    pedido            BIGINT        NULL,
    codigo_mercadoria BIGINT        NULL,
    volume            INT           NULL,
    quantidade        DECIMAL(15,3) NULL,
    preco_unitario    DECIMAL(15,4) NULL,
    KEY idx_f051a_pedido (pedido),
    KEY idx_f051a_mercadoria (codigo_mercadoria)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Pesagem_*: weighed boxes / carcasses / quarters in stock (Situacao = '' means in stock).
DROP TABLE IF EXISTS pesagem_deposito;
CREATE TABLE pesagem_deposito (
    codigo         INT     NOT NULL,  -- getLong("CODIGO")
    controla_saldo CHAR(1) NULL,      -- 'N': deposit left out of the stock count
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS pesagem_caixaria;
CREATE TABLE pesagem_caixaria (
    codigo_mercadoria BIGINT   NULL,
    situacao          CHAR(1)  NULL,   -- '' = in stock
    codigo_deposito   INT      NULL,   -- -> pesagem_deposito.codigo
    data_producao     DATETIME NULL,   -- HOUR(TIMEDIFF(CURRENT_TIMESTAMP, DATA_PRODUCAO))
    KEY idx_pesagem_caixaria_mercadoria (codigo_mercadoria)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS pesagem_carcaca;
CREATE TABLE pesagem_carcaca (
    codigo_mercadoria BIGINT   NULL,
    situacao          CHAR(1)  NULL,   -- '' = in stock
    codigo_deposito   INT      NULL,
    data_producao     DATETIME NULL,   -- not named by the code; same shape as pesagem_caixaria
    KEY idx_pesagem_carcaca_mercadoria (codigo_mercadoria)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS pesagem_quarteio;
CREATE TABLE pesagem_quarteio (
    codigo_mercadoria BIGINT   NULL,
    situacao          CHAR(1)  NULL,   -- '' = in stock
    codigo_deposito   INT      NULL,
    data_producao     DATETIME NULL,   -- not named by the code; same shape as pesagem_caixaria
    KEY idx_pesagem_quarteio_mercadoria (codigo_mercadoria)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- f037: price keys (ChavePrecoDao). The app inserts CODIGO itself (SELECT MAX(CODIGO) + 1),
-- so no auto-increment.
DROP TABLE IF EXISTS f037;
CREATE TABLE f037 (
    codigo     BIGINT        NOT NULL,  -- getLong; setLong (MAX+1)
    abertura   DATE          NULL,      -- setTimestamp / getTimestamp; <= DATE(NOW())
    validade   DATE          NULL,      -- setTimestamp / getTimestamp; >= DATE(NOW())
    cliente    BIGINT        NULL,      -- setLong / getLong -> f033.codigo
    mercadoria BIGINT        NULL,      -- setLong / getLong -> f034.codigo
    desconto   DECIMAL(9,4)  NULL,      -- setDouble / getDouble (percent)
    usuario    VARCHAR(10)   NULL,      -- setString, cut to <= 10 chars by the app
    PRIMARY KEY (codigo),
    KEY idx_f037_cliente (cliente)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- orders

-- f050 / f051: invoiced orders (PedidoDao.findLatestPedidosMySql, ItemPedidoDao.findItensPedidoByIds).
DROP TABLE IF EXISTS f050;
CREATE TABLE f050 (
    pedido          BIGINT        NOT NULL,  -- getLong
    codigo_cliente  BIGINT        NULL,      -- getInt -> f033.codigo
    codigo_vendedor INT           NULL,      -- getInt -> f016.codigo
    plano_pagamento INT           NULL,      -- getInt -> f029.codigo
    desconto_venda  DECIMAL(15,2) NULL,      -- getDouble
    data_venda      DATETIME      NULL,      -- getTimestamp
    forma_pagamento VARCHAR(30)   NULL,      -- getString
    observacao      VARCHAR(255)  NULL,      -- getString
    situacao        CHAR(1)       NULL,      -- getString; 'C' (cancelled) excluded, 'A' open
    subtotal        DECIMAL(15,2) NULL,      -- getDouble
    PRIMARY KEY (pedido),
    KEY idx_f050_cliente (codigo_cliente)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f051;
CREATE TABLE f051 (
    pedido            BIGINT        NULL,  -- getLong
    codigo_mercadoria BIGINT        NULL,  -- getInt -> f034.codigo
    preco_venda       DECIMAL(15,4) NULL,  -- getDouble
    preco_unitario    DECIMAL(15,4) NULL,  -- getDouble
    quantidade        DECIMAL(15,3) NULL,  -- getDouble
    volume            INT           NULL,  -- getInt
    KEY idx_f051_pedido (pedido)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- f050b / f051b: orders sent by the app (PedidoDao.saveToMySql, ItemPedidoDao.insertMySql, in
-- one transaction with the f016.ultimo_pedido update; read back by PedidoDao2, ItemPedidoDao2,
-- PedidoDao.findClientSentPedidos, ItemPedidoDao.findItensPedidoEmail). The app supplies the
-- order number, so no auto-increment; the primary key refuses an order sent twice.
DROP TABLE IF EXISTS f050b;
CREATE TABLE f050b (
    pedido          BIGINT        NOT NULL,  -- setLong / getLong
    vendedor        INT           NULL,      -- setLong / getInt -> f016.codigo
    data_venda      DATETIME      NULL,      -- setTimestamp / getTimestamp
    data_entrega    DATETIME      NULL,      -- setTimestamp / getTimestamp
    codigo_cliente  BIGINT        NULL,      -- setLong / getInt -> f033.codigo
    forma_pagamento VARCHAR(30)   NULL,      -- setString / getString
    plano_pagamento INT           NULL,      -- setInt / getInt -> f029.codigo
    subtotal        DECIMAL(15,2) NULL,      -- setDouble / getDouble
    desconto_venda  DECIMAL(15,2) NULL,      -- getDouble (not written by the app)
    observacao      TEXT          NULL,      -- setString / getString (free text typed on the device)
    PRIMARY KEY (pedido),
    KEY idx_f050b_vendedor (vendedor),
    KEY idx_f050b_cliente (codigo_cliente)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f051b;
CREATE TABLE f051b (
    pedido            BIGINT        NOT NULL,  -- setLong / getLong -> f050b.pedido
    codigo_mercadoria BIGINT        NOT NULL,  -- setLong / getInt -> f034.codigo
    volume            INT           NULL,      -- setInt / getInt
    quantidade        DECIMAL(15,3) NULL,      -- setDouble / getDouble
    preco_venda       DECIMAL(15,4) NULL,      -- setDouble / getDouble
    preco_unitario    DECIMAL(15,4) NULL,      -- setDouble / getDouble
    PRIMARY KEY (pedido, codigo_mercadoria),
    KEY idx_f051b_mercadoria (codigo_mercadoria)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- messages, visits, activity

-- mensagens_mobile (MensagemDao). The app's INSERT names only data_criacao, mensagem and
-- codigo_vendedor, and pending messages are read with SITUACAO = '': so sequencial is
-- auto-increment and situacao defaults to '' ('' -> ENVIADA -> LIDA).
DROP TABLE IF EXISTS mensagens_mobile;
CREATE TABLE mensagens_mobile (
    sequencial      BIGINT       NOT NULL AUTO_INCREMENT,  -- getLong / setLong
    data_criacao    DATETIME     NULL,                     -- setTimestamp
    data_envio      DATETIME     NULL,                     -- setString 'yyyy-MM-dd HH:mm:ss'
    data_leitura    DATETIME     NULL,                     -- setString / getTimestamp
    situacao        VARCHAR(10)  NOT NULL DEFAULT '',      -- '', 'ENVIADA', 'LIDA'
    mensagem        TEXT         NULL,                     -- setString / getString
    codigo_vendedor INT          NULL,                     -- setLong -> f016.codigo
    PRIMARY KEY (sequencial),
    KEY idx_mensagens_mobile_vendedor (codigo_vendedor)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- visitas_vendedor (VisitaDao.inserirVisitaMySQL). The INSERT supplies no key, so the table
-- gets an auto-increment one (sequencial, not named by the app). CODIGO_VISITA holds the
-- visit reason code (visitas_motivo.codigo), MOTIVO the free-text note.
DROP TABLE IF EXISTS visitas_vendedor;
CREATE TABLE visitas_vendedor (
    sequencial      BIGINT       NOT NULL AUTO_INCREMENT,
    codigo_vendedor INT          NULL,  -- setLong -> f016.codigo
    data            DATETIME     NULL,  -- setTimestamp
    codigo_cliente  BIGINT       NULL,  -- setLong -> f033.codigo
    motivo          TEXT         NULL,  -- setString (free-text note typed on the device)
    latitude        DOUBLE       NULL,  -- setDouble
    longitude       DOUBLE       NULL,  -- setDouble
    codigo_visita   INT          NULL,  -- setLong -> visitas_motivo.codigo
    PRIMARY KEY (sequencial)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- atividade_vendedor (SellerActivityDao.insertRemote). The INSERT supplies no key, so the
-- table gets an auto-increment one (sequencial, not named by the app).
DROP TABLE IF EXISTS atividade_vendedor;
CREATE TABLE atividade_vendedor (
    sequencial      BIGINT       NOT NULL AUTO_INCREMENT,
    tipo_atividade  INT          NULL,  -- setDouble of an int (1 price key, 4 order sent ...)
    tipo_registro   INT          NULL,  -- setDouble of an int
    referencia      BIGINT       NULL,  -- setLong (order number / price key code)
    data_hora       DATETIME     NULL,  -- setTimestamp
    latitude        DOUBLE       NULL,  -- setDouble
    longitude       DOUBLE       NULL,  -- setDouble
    observacao      VARCHAR(255) NULL,  -- setString
    codigo_vendedor INT          NULL,  -- setLong -> f016.codigo
    codigo_cliente  BIGINT       NULL,  -- setLong -> f033.codigo
    PRIMARY KEY (sequencial)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
