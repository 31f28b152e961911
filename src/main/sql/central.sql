-- The central licence database. A newly registered device is not licensed: situacao defaults to INATIVO.

DROP TABLE IF EXISTS mobiles_android;
CREATE TABLE mobiles_android (
    codigo              INT          NOT NULL AUTO_INCREMENT,
    identificador       VARCHAR(100) NULL DEFAULT NULL,
    situacao            VARCHAR(20)  NULL DEFAULT 'INATIVO',
    tipo_usuario        VARCHAR(20)  NULL DEFAULT 'CONVIDADO',
    config_url          VARCHAR(255) NULL DEFAULT '',
    config_url_local    VARCHAR(255) NULL DEFAULT '',
    config_vendedor     INT          NULL DEFAULT 0,
    config_empresa      INT          NULL DEFAULT 0,
    nome_empresa        VARCHAR(100) NULL DEFAULT '',
    versao              VARCHAR(20)  NULL DEFAULT NULL,
    versao_android      VARCHAR(20)  NULL DEFAULT NULL,
    mensagem            VARCHAR(255) NULL DEFAULT '',
    observacao          VARCHAR(255) NULL DEFAULT '',
    fabricante          VARCHAR(100) NULL DEFAULT NULL,
    modelo              VARCHAR(100) NULL DEFAULT NULL,
    imprime_vendas      CHAR(1)      NULL DEFAULT 'N',
    data_inicio_licenca DATETIME     NULL DEFAULT NULL,
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS log_licenca;
CREATE TABLE log_licenca (
    codigo         INT          NOT NULL AUTO_INCREMENT,
    log            TEXT         NULL,
    data_hora      DATETIME     NULL DEFAULT NULL,
    latitude       DOUBLE       NULL DEFAULT NULL,
    longitude      DOUBLE       NULL DEFAULT NULL,
    licenca_agente BIGINT       NULL DEFAULT NULL,
    licenca_alvo   BIGINT       NULL DEFAULT NULL,
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
