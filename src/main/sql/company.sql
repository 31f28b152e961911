-- The company database (a licence's config_url): every table and column the app's SQL uses.

DROP TABLE IF EXISTS f001;
CREATE TABLE f001 (
    fantasia      VARCHAR(100) NULL,
    empresa       VARCHAR(100) NULL,
    email         VARCHAR(100) NULL,
    senha_email   VARCHAR(100) NULL,
    servidor_smtp VARCHAR(100) NULL,
    smtp_porta    INT          NULL,
    cgc           VARCHAR(20)  NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f007;
CREATE TABLE f007 (
    bloquear_vendas_cliente_devedor CHAR(1)       NULL,
    bloquear_venda_cliente_palm     CHAR(1)       NULL,
    bloquear_vendas_sem_estoque     CHAR(1)       NULL,
    perc_acrescimo_pf               DECIMAL(9,4)  NULL,
    numero_vendas_para_palm         INT           NULL,
    validar_limite_cliente_palm     CHAR(1)       NULL,
    somar_descontos_palm            CHAR(1)       NULL,
    dias_bloqueio                   INT           NULL,
    vendedor_altera_plano_palm      CHAR(1)       NULL,
    validar_gps_palm                CHAR(1)       NULL,
    enviar_email_vendas_palm        CHAR(1)       NULL,
    pedido_minimo                   INT           NULL,
    horas_caixa_estoque_palm        INT           NULL,
    horas_carcaca_estoque_palm      INT           NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f016;
CREATE TABLE f016 (
    codigo                 INT           NOT NULL,
    nome                   VARCHAR(100)  NULL,
    horas_atualizacao_palm INT           NULL,
    ultimo_pedido          BIGINT        NULL,
    perc_acrescimo_tabela  DECIMAL(9,4)  NULL,
    grupo_vendedor         VARCHAR(255)  NULL,
    vendas_com_palm        INT           NULL,
    codigo_coordenador     INT           NULL,
    codigo_gerente         INT           NULL,
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f012;
CREATE TABLE f012 (
    codigo    INT          NOT NULL,
    descricao VARCHAR(100) NULL,
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f013;
CREATE TABLE f013 (
    codigo    INT          NOT NULL,
    descricao VARCHAR(100) NULL,
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f014;
CREATE TABLE f014 (
    codigo          INT          NOT NULL,
    descricao       VARCHAR(100) NULL,
    observacao_rota VARCHAR(255) NULL,
    domingo         CHAR(1)      NOT NULL DEFAULT 'N',
    segunda         CHAR(1)      NOT NULL DEFAULT 'N',
    terca           CHAR(1)      NOT NULL DEFAULT 'N',
    quarta          CHAR(1)      NOT NULL DEFAULT 'N',
    quinta          CHAR(1)      NOT NULL DEFAULT 'N',
    sexta           CHAR(1)      NOT NULL DEFAULT 'N',
    sabado          CHAR(1)      NOT NULL DEFAULT 'N',
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f017;
CREATE TABLE f017 (
    codigo    INT          NOT NULL,
    descricao VARCHAR(100) NULL,
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f019;
CREATE TABLE f019 (
    codigo    INT          NOT NULL,
    descricao VARCHAR(100) NULL,
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS visitas_motivo;
CREATE TABLE visitas_motivo (
    codigo    INT          NOT NULL,
    descricao VARCHAR(100) NULL,
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f029;
CREATE TABLE f029 (
    codigo    INT          NOT NULL,
    descricao VARCHAR(100) NULL,
    parcela01 INT          NOT NULL DEFAULT 0,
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
    parcelas  INT          NOT NULL DEFAULT 1,
    inativo   CHAR(1)      NULL,
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f033;
CREATE TABLE f033 (
    codigo              BIGINT        NOT NULL,
    bloqueado           CHAR(1)       NULL,
    razao               VARCHAR(100)  NULL,
    fantasia            VARCHAR(100)  NULL,
    logradouro          VARCHAR(100)  NULL,
    numero              INT           NULL,
    cidade              INT           NULL,
    bairro              INT           NULL,
    forma_pagto         VARCHAR(30)   NULL,
    condicao_pagto      INT           NULL,
    telefone1           VARCHAR(20)   NULL,
    telefone2           VARCHAR(20)   NULL,
    cep                 VARCHAR(10)   NULL,
    ultima_venda        DATE          NULL,
    latitude            DOUBLE        NULL,
    longitude           DOUBLE        NULL,
    vendedor            INT           NULL,
    email               VARCHAR(100)  NULL,
    limite_venda        DECIMAL(15,2) NULL,
    estado              CHAR(2)       NULL,
    carteira            VARCHAR(20)   NULL,
    boleta              VARCHAR(20)   NULL,
    tipo_cliente        VARCHAR(20)   NULL,
    pessoa              CHAR(1)       NULL,
    cpf                 VARCHAR(14)   NULL,
    identidade          VARCHAR(20)   NULL,
    cnpj                VARCHAR(18)   NULL,
    inscricao           VARCHAR(20)   NULL,
    situacao_sefaz      TINYINT       NULL,
    rota                INT           NULL,
    pedido_minimo       INT           NULL,
    valor_pedido_minimo DECIMAL(15,2) NULL,
    relatorio           CHAR(1)       NULL,
    inativo             CHAR(1)       NULL,
    PRIMARY KEY (codigo),
    KEY idx_f033_vendedor (vendedor)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f052;
CREATE TABLE f052 (
    pedido           BIGINT        NULL,
    parcela          INT           NULL,
    origem           VARCHAR(20)   NULL,
    codigo_cliente   BIGINT        NULL,
    forma_pagamento  VARCHAR(30)   NULL,
    data_faturamento DATE          NULL,
    data_vencimento  DATE          NULL,
    valor_vencimento DECIMAL(15,2) NULL,
    conta_recebida   CHAR(1)       NULL,
    KEY idx_f052_cliente (codigo_cliente)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f068;
CREATE TABLE f068 (
    pedido           BIGINT        NULL,
    codigo_cliente   BIGINT        NULL,
    data_emissao     DATE          NULL,
    data_compensacao DATE          NULL,
    valor            DECIMAL(15,2) NULL,
    cheque_recebido  CHAR(1)       NULL,
    KEY idx_f068_cliente (codigo_cliente)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f034;
CREATE TABLE f034 (
    codigo               BIGINT        NOT NULL,
    descricao            VARCHAR(100)  NULL,
    preco_venda          DECIMAL(15,4) NULL,
    classe               INT           NULL,
    subclasse            INT           NULL,
    grupo                INT           NULL,
    apresentacao         DECIMAL(15,3) NULL,
    desconto_maximo      DECIMAL(9,4)  NULL,
    desconto_promocao    DECIMAL(9,4)  NULL,
    validar_estoque_palm CHAR(1)       NULL,
    em_historico         CHAR(1)       NULL,
    relatorio            CHAR(1)       NULL,
    obs_tabela           VARCHAR(255)  NULL,
    peso_padrao          DECIMAL(15,3) NULL,
    peso_variavel        CHAR(1)       NULL,
    unidade              VARCHAR(6)    NULL,
    controle_caixaria    CHAR(1)       NULL,
    controle_carcaca     CHAR(1)       NULL,
    volume               INT           NULL,
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f050a;
CREATE TABLE f050a (
    pedido         BIGINT  NOT NULL,
    codigo_cliente BIGINT  NULL,
    situacao       CHAR(1) NULL,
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

DROP TABLE IF EXISTS pesagem_deposito;
CREATE TABLE pesagem_deposito (
    codigo         INT     NOT NULL,
    controla_saldo CHAR(1) NULL,
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS pesagem_caixaria;
CREATE TABLE pesagem_caixaria (
    codigo_mercadoria BIGINT   NULL,
    situacao          CHAR(1)  NULL,
    codigo_deposito   INT      NULL,
    data_producao     DATETIME NULL,
    KEY idx_pesagem_caixaria_mercadoria (codigo_mercadoria)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS pesagem_carcaca;
CREATE TABLE pesagem_carcaca (
    codigo_mercadoria BIGINT   NULL,
    situacao          CHAR(1)  NULL,
    codigo_deposito   INT      NULL,
    data_producao     DATETIME NULL,
    KEY idx_pesagem_carcaca_mercadoria (codigo_mercadoria)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS pesagem_quarteio;
CREATE TABLE pesagem_quarteio (
    codigo_mercadoria BIGINT   NULL,
    situacao          CHAR(1)  NULL,
    codigo_deposito   INT      NULL,
    data_producao     DATETIME NULL,
    KEY idx_pesagem_quarteio_mercadoria (codigo_mercadoria)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f037;
CREATE TABLE f037 (
    codigo     BIGINT        NOT NULL,
    abertura   DATE          NULL,
    validade   DATE          NULL,
    cliente    BIGINT        NULL,
    mercadoria BIGINT        NULL,
    desconto   DECIMAL(9,4)  NULL,
    usuario    VARCHAR(10)   NULL,
    PRIMARY KEY (codigo),
    KEY idx_f037_cliente (cliente)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f050;
CREATE TABLE f050 (
    pedido          BIGINT        NOT NULL,
    codigo_cliente  BIGINT        NULL,
    codigo_vendedor INT           NULL,
    plano_pagamento INT           NULL,
    desconto_venda  DECIMAL(15,2) NULL,
    data_venda      DATETIME      NULL,
    forma_pagamento VARCHAR(30)   NULL,
    observacao      VARCHAR(255)  NULL,
    situacao        CHAR(1)       NULL,
    subtotal        DECIMAL(15,2) NULL,
    PRIMARY KEY (pedido),
    KEY idx_f050_cliente (codigo_cliente)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f051;
CREATE TABLE f051 (
    pedido            BIGINT        NULL,
    codigo_mercadoria BIGINT        NULL,
    preco_venda       DECIMAL(15,4) NULL,
    preco_unitario    DECIMAL(15,4) NULL,
    quantidade        DECIMAL(15,3) NULL,
    volume            INT           NULL,
    KEY idx_f051_pedido (pedido)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f050b;
CREATE TABLE f050b (
    pedido          BIGINT        NOT NULL,
    vendedor        INT           NULL,
    data_venda      DATETIME      NULL,
    data_entrega    DATETIME      NULL,
    codigo_cliente  BIGINT        NULL,
    forma_pagamento VARCHAR(30)   NULL,
    plano_pagamento INT           NULL,
    subtotal        DECIMAL(15,2) NULL,
    desconto_venda  DECIMAL(15,2) NULL,
    observacao      TEXT          NULL,
    PRIMARY KEY (pedido),
    KEY idx_f050b_vendedor (vendedor),
    KEY idx_f050b_cliente (codigo_cliente)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS f051b;
CREATE TABLE f051b (
    pedido            BIGINT        NOT NULL,
    codigo_mercadoria BIGINT        NOT NULL,
    volume            INT           NULL,
    quantidade        DECIMAL(15,3) NULL,
    preco_venda       DECIMAL(15,4) NULL,
    preco_unitario    DECIMAL(15,4) NULL,
    PRIMARY KEY (pedido, codigo_mercadoria),
    KEY idx_f051b_mercadoria (codigo_mercadoria)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS mensagens_mobile;
CREATE TABLE mensagens_mobile (
    sequencial      BIGINT       NOT NULL AUTO_INCREMENT,
    data_criacao    DATETIME     NULL,
    data_envio      DATETIME     NULL,
    data_leitura    DATETIME     NULL,
    situacao        VARCHAR(10)  NOT NULL DEFAULT '',
    mensagem        TEXT         NULL,
    codigo_vendedor INT          NULL,
    PRIMARY KEY (sequencial),
    KEY idx_mensagens_mobile_vendedor (codigo_vendedor)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS visitas_vendedor;
CREATE TABLE visitas_vendedor (
    sequencial      BIGINT       NOT NULL AUTO_INCREMENT,
    codigo_vendedor INT          NULL,
    data            DATETIME     NULL,
    codigo_cliente  BIGINT       NULL,
    motivo          TEXT         NULL,
    latitude        DOUBLE       NULL,
    longitude       DOUBLE       NULL,
    codigo_visita   INT          NULL,
    PRIMARY KEY (sequencial)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS atividade_vendedor;
CREATE TABLE atividade_vendedor (
    sequencial      BIGINT       NOT NULL AUTO_INCREMENT,
    tipo_atividade  INT          NULL,
    tipo_registro   INT          NULL,
    referencia      BIGINT       NULL,
    data_hora       DATETIME     NULL,
    latitude        DOUBLE       NULL,
    longitude       DOUBLE       NULL,
    observacao      VARCHAR(255) NULL,
    codigo_vendedor INT          NULL,
    codigo_cliente  BIGINT       NULL,
    PRIMARY KEY (sequencial)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
