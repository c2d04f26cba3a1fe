#!/usr/bin/env bash
# Builds the library and runs all its tests against a MariaDB server of its own.
# Installs MariaDB when the machine lacks it, starts it in .mariadb/ on the port of
# src/main/resources/db.properties, loads schema.sql into both databases, then runs Maven.
set -euo pipefail
cd "$(dirname "$0")"
top=$(pwd)
dir="$top/.mariadb"
port=3307
sock="$dir/mysqld.sock"

if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

client() { mariadb --protocol=socket -S "$sock" -uroot "$@"; }

if ! client -e 'select 1' >/dev/null 2>&1; then
	if [ ! -d "$dir/data/mysql" ]; then
		mkdir -p "$dir/data"
		mariadb-install-db --user=root --datadir="$dir/data" --auth-root-authentication-method=normal >"$dir/install.log" 2>&1
	fi
	mariadbd --user=root --datadir="$dir/data" --socket="$sock" --port=$port --bind-address=127.0.0.1 \
		--pid-file="$dir/mysqld.pid" --log-error="$dir/error.log" >/dev/null 2>&1 &
	for _ in $(seq 60); do client -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
fi

for db in ai_default ai_temporary; do
	client -e "DROP DATABASE IF EXISTS $db; CREATE DATABASE $db CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;"
	client "$db" < src/main/resources/schema.sql
done
client -e "CREATE USER IF NOT EXISTS 'ai'@'%' IDENTIFIED BY 'ai';
	GRANT ALL ON ai_default.* TO 'ai'@'%'; GRANT ALL ON ai_temporary.* TO 'ai'@'%';
	CREATE USER IF NOT EXISTS 'ai'@'localhost' IDENTIFIED BY 'ai';
	GRANT ALL ON ai_default.* TO 'ai'@'localhost'; GRANT ALL ON ai_temporary.* TO 'ai'@'localhost';"

mvn -B --no-transfer-progress test "$@"
