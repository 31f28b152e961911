#!/usr/bin/env bash
# The local MariaDB that plays the app's remote MySQL servers: makro_central (central.sql) and
# makro_empresa (company.sql), and makro_convidado, the guest licence's database (company.sql, no
# company's data), user makro / password makro. Run as root; each run starts the databases empty.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"

# The app's SQL names one table in several cases (f050b / F050b), as a MySQL server with
# lower_case_table_names=1 accepts. The app probes the server with a bare connect before it logs
# in; max_connect_errors keeps those probes from blocking the host.
printf '[mysqld]\nlower_case_table_names = 1\nmax_connect_errors = 1000000\n' > /etc/mysql/mariadb.conf.d/99-makro.cnf

# (re)start the server so that the settings apply
mariadb-admin shutdown 2>/dev/null || true
while pgrep -x mariadbd >/dev/null; do sleep 0.5; done
mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
setsid mysqld_safe </dev/null >/dev/null 2>&1 &
for i in $(seq 60); do mariadb -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 1; done

mariadb <<SQL
DROP DATABASE IF EXISTS makro_central;
DROP DATABASE IF EXISTS makro_empresa;
DROP DATABASE IF EXISTS makro_convidado;
CREATE DATABASE makro_central;
CREATE DATABASE makro_empresa;
CREATE DATABASE makro_convidado;
SQL
for host in localhost 127.0.0.1 ::1; do
	mariadb -e "CREATE USER IF NOT EXISTS 'makro'@'$host' IDENTIFIED BY 'makro';
		GRANT ALL PRIVILEGES ON makro_central.* TO 'makro'@'$host';
		GRANT ALL PRIVILEGES ON makro_empresa.* TO 'makro'@'$host';
		GRANT ALL PRIVILEGES ON makro_convidado.* TO 'makro'@'$host';"
done
mariadb makro_central < "$here/central.sql"
mariadb makro_empresa < "$here/company.sql"
mariadb makro_convidado < "$here/company.sql"
echo "MariaDB ready: lower_case_table_names=$(mariadb -N -e 'SELECT @@lower_case_table_names'), makro_central, makro_empresa and makro_convidado loaded"
