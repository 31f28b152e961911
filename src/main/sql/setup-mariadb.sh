#!/usr/bin/env bash
# Sets up the local MariaDB that plays the app's remote MySQL servers.
#
#   makro_central  <- central.sql  (licences: mobiles_android, log_licenca)
#   makro_empresa  <- company.sql  (company tables f001 ... f068, mensagens_mobile, ...)
#   user makro / password makro, all privileges on both, from localhost, 127.0.0.1 and ::1
#   JDBC: jdbc:mysql://localhost:3306/makro_central , jdbc:mysql://localhost:3306/makro_empresa
#
# Idempotent; run as root on Debian (CI and a fresh machine; no systemd needed):
#   bash src/main/sql/setup-mariadb.sh
# Every run drops and recreates both databases, so they start empty (no rows).
# Optional: apt-get installs mariadb-server if it is missing (MAKRO_NO_INSTALL=1 to skip).
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
CNF=/etc/mysql/mariadb.conf.d/99-makro.cnf
DATADIR=/var/lib/mysql
RUNDIR=/run/mysqld
LOG=/var/log/mysql/makro-mysqld.log
DB_USER=makro
DB_PASS=makro

log() { echo "[setup-mariadb] $*"; }
die() { echo "[setup-mariadb] ERROR: $*" >&2; exit 1; }

[ "$(id -u)" -eq 0 ] || die "run as root"

# ------------------------------------------------------------------ 0. packages
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
    [ "${MAKRO_NO_INSTALL:-0}" = "1" ] && die "MariaDB server is not installed"
    log "installing mariadb-server"
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -qq
    apt-get install -y -qq mariadb-server mariadb-client >/dev/null
fi
MYSQLD_SAFE="$(command -v mysqld_safe || command -v mariadbd-safe || true)"
INSTALL_DB="$(command -v mariadb-install-db || command -v mysql_install_db || true)"
CLIENT="$(command -v mariadb || command -v mysql)"
ADMIN="$(command -v mariadb-admin || command -v mysqladmin)"

# ------------------------------------------------------------------ 1. config
# lower_case_table_names=1: the app's SQL names one table in several cases (F050b / f050b,
# F033 / f033, Pesagem_Caixaria ...), as on the case-insensitive servers it was written for.
# sql_mode: MariaDB's own default, written out so that no other config can add
# ONLY_FULL_GROUP_BY: MercadoriaDao's stock query (GROUP BY F034.Codigo with non-aggregated
# columns) fails under it. Nothing more permissive is needed: the app's INSERTs leave out only
# columns that are nullable, defaulted or auto-increment in company.sql / central.sql, write no
# zero dates, and free text goes to TEXT columns.
# max_connect_errors: ConnectionFactory probes every server with a bare TCP (HTTP) connect
# before the JDBC login; keep such aborted connects from ever blocking a non-loopback host.
mkdir -p "$(dirname "$CNF")"
NEW_CNF="$(cat <<'EOF'
# Written by src/main/sql/setup-mariadb.sh (Makro Vendas test database).
[mysqld]
lower_case_table_names = 1
sql_mode               = 'STRICT_TRANS_TABLES,ERROR_FOR_DIVISION_BY_ZERO,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION'
max_connect_errors     = 1000000
port                   = 3306
character-set-server   = utf8mb4
collation-server       = utf8mb4_general_ci
EOF
)"
CNF_CHANGED=0
if [ ! -f "$CNF" ] || [ "$(cat "$CNF")" != "$NEW_CNF" ]; then
    CNF_CHANGED=1
    printf '%s\n' "$NEW_CNF" > "$CNF"
    chmod 644 "$CNF"
    log "wrote $CNF"
fi

# ------------------------------------------------------------------ 2. server
client_ok() { "$CLIENT" --protocol=socket -uroot -N -B -e 'SELECT 1' >/dev/null 2>&1; }

wait_up() {   # wait_up SECONDS
    local i
    for ((i = 0; i < $1 * 2; i++)); do
        client_ok && return 0
        sleep 0.5
    done
    return 1
}

server_pid() { pgrep -x mariadbd || pgrep -x mysqld || true; }

stop_server() {
    log "stopping the running server"
    "$ADMIN" --protocol=socket -uroot shutdown >/dev/null 2>&1 || true
    local i
    for ((i = 0; i < 60; i++)); do
        [ -z "$(server_pid)" ] && return 0
        sleep 0.5
    done
    die "the running MariaDB server did not stop"
}

datadir_initialised() { [ -d "$DATADIR/mysql" ] && [ -n "$(ls -A "$DATADIR/mysql" 2>/dev/null)" ]; }

init_datadir() {
    [ -n "$INSTALL_DB" ] || die "mariadb-install-db not found"
    log "initialising $DATADIR"
    mkdir -p "$DATADIR"
    chown mysql:mysql "$DATADIR"
    mkdir -p "$(dirname "$LOG")"
    "$INSTALL_DB" --user=mysql --datadir="$DATADIR" --skip-test-db \
        --auth-root-authentication-method=socket >"$LOG.install" 2>&1 \
        || { cat "$LOG.install" >&2; die "mariadb-install-db failed"; }
}

start_server() {
    mkdir -p "$RUNDIR" "$(dirname "$LOG")"
    chown mysql:mysql "$RUNDIR" "$(dirname "$LOG")" 2>/dev/null || true
    datadir_initialised || init_datadir
    log "starting MariaDB"
    if [ -n "$MYSQLD_SAFE" ]; then
        # Detached so that it outlives this script (CI, a shell that exits ...).
        setsid "$MYSQLD_SAFE" --user=mysql --log-error="$LOG" </dev/null >/dev/null 2>&1 &
    elif [ -x /etc/init.d/mariadb ]; then
        /etc/init.d/mariadb start >/dev/null 2>&1 || true
    else
        setsid mariadbd --user=mysql --log-error="$LOG" </dev/null >/dev/null 2>&1 &
    fi
    wait_up 60
}

# True when the user databases in the datadir (if any) can be thrown away: only MariaDB's own
# schemas and the two databases this script recreates anyway.
datadir_disposable() {
    local d name
    for d in "$DATADIR"/*/; do
        [ -d "$d" ] || continue
        name="$(basename "$d")"
        case "$name" in
            mysql|performance_schema|sys|makro_central|makro_empresa|'#'*) ;;
            *) return 1 ;;
        esac
    done
    return 0
}

lctn() { "$CLIENT" --protocol=socket -uroot -N -B -e 'SELECT @@lower_case_table_names' 2>/dev/null || echo '?'; }

if client_ok; then
    # Running already (perhaps started before this config existed): restart it when the
    # config changed or lower_case_table_names is not in force.
    if [ "$CNF_CHANGED" = "1" ] || [ "$(lctn)" != "1" ]; then
        stop_server
        start_server || true
    fi
else
    if [ -n "$(server_pid)" ]; then
        # A server process exists but does not answer on the socket yet: give it time.
        wait_up 30 || { stop_server; }
    fi
    client_ok || start_server || true
fi

if ! client_ok || [ "$(lctn)" != "1" ]; then
    # The datadir refuses the setting (MySQL-8-style data dictionary) or does not start.
    # Re-initialise it only when it holds nothing but system schemas / our own databases.
    if datadir_disposable; then
        log "re-initialising an empty datadir so that lower_case_table_names=1 applies"
        client_ok && stop_server
        [ -n "$(server_pid)" ] && stop_server
        mv "$DATADIR" "$DATADIR.old.$(date +%s)"
        init_datadir
        start_server || die "MariaDB did not start; see $LOG"
    else
        die "MariaDB is not running with lower_case_table_names=1 and $DATADIR holds other databases; see $LOG"
    fi
fi
[ "$(lctn)" = "1" ] || die "lower_case_table_names is $(lctn), expected 1"
log "MariaDB is up (lower_case_table_names=1)"

# ------------------------------------------------------------------ 3. databases and user
"$CLIENT" --protocol=socket -uroot <<EOF
DROP DATABASE IF EXISTS makro_central;
DROP DATABASE IF EXISTS makro_empresa;
CREATE DATABASE makro_central CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE DATABASE makro_empresa CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS '${DB_USER}'@'localhost' IDENTIFIED BY '${DB_PASS}';
CREATE USER IF NOT EXISTS '${DB_USER}'@'127.0.0.1' IDENTIFIED BY '${DB_PASS}';
CREATE USER IF NOT EXISTS '${DB_USER}'@'::1'       IDENTIFIED BY '${DB_PASS}';
ALTER USER '${DB_USER}'@'localhost' IDENTIFIED BY '${DB_PASS}';
ALTER USER '${DB_USER}'@'127.0.0.1' IDENTIFIED BY '${DB_PASS}';
ALTER USER '${DB_USER}'@'::1'       IDENTIFIED BY '${DB_PASS}';
GRANT ALL PRIVILEGES ON makro_central.* TO '${DB_USER}'@'localhost';
GRANT ALL PRIVILEGES ON makro_central.* TO '${DB_USER}'@'127.0.0.1';
GRANT ALL PRIVILEGES ON makro_central.* TO '${DB_USER}'@'::1';
GRANT ALL PRIVILEGES ON makro_empresa.* TO '${DB_USER}'@'localhost';
GRANT ALL PRIVILEGES ON makro_empresa.* TO '${DB_USER}'@'127.0.0.1';
GRANT ALL PRIVILEGES ON makro_empresa.* TO '${DB_USER}'@'::1';
FLUSH PRIVILEGES;
EOF

# ------------------------------------------------------------------ 4. schemas
"$CLIENT" --protocol=socket -uroot makro_central < "$HERE/central.sql"
"$CLIENT" --protocol=socket -uroot makro_empresa < "$HERE/company.sql"

# ------------------------------------------------------------------ 5. check
n_central="$("$CLIENT" -h127.0.0.1 -P3306 -u"$DB_USER" -p"$DB_PASS" -N -B -e \
    "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='makro_central'")"
n_empresa="$("$CLIENT" -h127.0.0.1 -P3306 -u"$DB_USER" -p"$DB_PASS" -N -B -e \
    "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='makro_empresa'")"
log "ready: makro_central ${n_central} tables, makro_empresa ${n_empresa} tables (user ${DB_USER}, TCP 127.0.0.1:3306)"
