#!/usr/bin/env bash
# Installs Debian's MariaDB server, starts it and creates the user and the three databases the library uses.
set -e
if ! command -v mariadbd >/dev/null && ! [ -x /usr/sbin/mariadbd ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start </dev/null
for i in $(seq 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS contentdb;
CREATE DATABASE IF NOT EXISTS commondb;
CREATE DATABASE IF NOT EXISTS translationdb;
CREATE USER IF NOT EXISTS 'ro'@'localhost' IDENTIFIED BY 'ro';
CREATE USER IF NOT EXISTS 'ro'@'127.0.0.1' IDENTIFIED BY 'ro';
GRANT ALL ON *.* TO 'ro'@'localhost';
GRANT ALL ON *.* TO 'ro'@'127.0.0.1';
SQL
