-- Central licence database (the "central" MySQL server of SessionUtil).
-- Load into the database makro_central (setup-mariadb.sh does it).
-- Only LicencaDao's MySQL methods use this server:
--   findMysqlLicenca       SELECT * FROM mobiles_android WHERE identificador = ?
--   findMysqlLicencasWhere SELECT * FROM mobiles_android [WHERE config_empresa = n]
--   insertMysqlLicenca     INSERT INTO mobiles_android(identificador, modelo, fabricante,
--                          data_inicio_licenca, versao, versao_android)   (generated key read)
--   updateMysqlLicenca     UPDATE mobiles_android SET config_url, config_url_local,
--                          config_vendedor, situacao, tipo_usuario, versao, nome_empresa,
--                          mensagem, observacao, versao_android WHERE identificador = ?
--   insertMysqlLog         INSERT INTO log_licenca(log, data_hora, latitude, longitude,
--                          licenca_agente, licenca_alvo)
-- Column types follow the JDBC getters/setters used (getInt/getLong -> INT,
-- getString -> VARCHAR, getTimestamp/setTimestamp -> DATETIME, setDouble -> DOUBLE).

DROP TABLE IF EXISTS mobiles_android;
CREATE TABLE mobiles_android (
    codigo              INT          NOT NULL AUTO_INCREMENT,  -- getInt/getLong; generated key
    identificador       VARCHAR(100) NULL DEFAULT NULL,        -- device id (setString/getString)
    -- A newly registered device (INSERT above names none of the next columns) is NOT licensed:
    -- the app only works when situacao is 'ATIVO'; an administrator sets it.
    situacao            VARCHAR(20)  NULL DEFAULT 'INATIVO',
    -- Role: DESENVOLVEDOR / COORDENADOR / SUPERVISOR / VENDEDOR. 'CONVIDADO' (the app's own
    -- guest value of its local seed licence) grants none of them; it is non-NULL because the
    -- app calls tipo_usuario.equalsIgnoreCase(...) without a null check.
    tipo_usuario        VARCHAR(20)  NULL DEFAULT 'CONVIDADO',
    config_url          VARCHAR(255) NULL DEFAULT '',          -- company server host:port/db
    config_url_local    VARCHAR(255) NULL DEFAULT '',          -- company server, local network
    config_vendedor     INT          NULL DEFAULT 0,           -- getInt/setInt: seller code (f016)
    config_empresa      INT          NULL DEFAULT 0,           -- getInt: company code
    nome_empresa        VARCHAR(100) NULL DEFAULT '',          -- dereferenced without null check
    versao              VARCHAR(20)  NULL DEFAULT NULL,        -- app version (inserted)
    versao_android      VARCHAR(20)  NULL DEFAULT NULL,        -- Build.VERSION.RELEASE (inserted)
    mensagem            VARCHAR(255) NULL DEFAULT '',
    observacao          VARCHAR(255) NULL DEFAULT '',
    fabricante          VARCHAR(100) NULL DEFAULT NULL,        -- Build.MANUFACTURER (inserted)
    modelo              VARCHAR(100) NULL DEFAULT NULL,        -- Build.MODEL (inserted)
    imprime_vendas      CHAR(1)      NULL DEFAULT 'N',         -- printing needs 'S'
    data_inicio_licenca DATETIME     NULL DEFAULT NULL,        -- setTimestamp/getTimestamp
    PRIMARY KEY (codigo),
    KEY idx_mobiles_android_identificador (identificador),
    KEY idx_mobiles_android_config_empresa (config_empresa)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS log_licenca;
CREATE TABLE log_licenca (
    codigo         INT          NOT NULL AUTO_INCREMENT,  -- not named by the code
    log            TEXT         NULL,                     -- setString
    data_hora      DATETIME     NULL DEFAULT NULL,        -- setTimestamp
    latitude       DOUBLE       NULL DEFAULT NULL,        -- setDouble
    longitude      DOUBLE       NULL DEFAULT NULL,        -- setDouble
    licenca_agente BIGINT       NULL DEFAULT NULL,        -- setLong: mobiles_android.codigo
    licenca_alvo   BIGINT       NULL DEFAULT NULL,        -- setLong: mobiles_android.codigo
    PRIMARY KEY (codigo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
