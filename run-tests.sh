#!/usr/bin/env bash
# Builds and runs all tests: starts a throwaway MariaDB server on 127.0.0.1 and a free port, loads
# the schema and sample data, runs the tests under Xvfb and stops the server again.
set -eu
cd "$(dirname "$0")"
tmp=$(mktemp -d)
port=3307
while (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; do port=$((port + 1)); done

mariadb-install-db --no-defaults --datadir="$tmp/data" --user=root --auth-root-authentication-method=normal >"$tmp/install.log"
mariadbd --no-defaults --datadir="$tmp/data" --socket="$tmp/sock" --pid-file="$tmp/pid" \
    --port=$port --bind-address=127.0.0.1 --user=root --skip-name-resolve >"$tmp/server.log" 2>&1 &
server=$!
trap 'kill $server; wait $server; rm -rf "$tmp"' EXIT
for i in $(seq 60); do [ -S "$tmp/sock" ] && break; sleep 1; done

mariadb --no-defaults --socket="$tmp/sock" -u root -e \
    "CREATE DATABASE libro_acciones; CREATE USER prueba@'127.0.0.1'; GRANT ALL ON libro_acciones.* TO prueba@'127.0.0.1';"
cat src/main/resources/sql/schema.sql src/main/resources/sql/datos.sql \
    | mariadb --no-defaults --socket="$tmp/sock" -u root libro_acciones

mkdir -p target/prueba
printf 'url=jdbc:mariadb://127.0.0.1:%s/libro_acciones\nusuario=prueba\nclave=\nempresa=1\nidUsuario=prueba\n' $port \
    >target/prueba/pelrirel.properties
xvfb-run -a mvn -B test
