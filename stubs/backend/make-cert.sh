#!/usr/bin/env bash
# Stand-in backend (stubs/backend): makes its self-signed certificate with keytool.
# target/stub/server.p12 holds the key (subjectAltName = every name in stubs/backend/hosts, and 127.0.0.1),
# target/stub/trust.p12 the certificate alone, for -Djavax.net.ssl.trustStore. Password: changeit.
# Does nothing when both exist and are newer than the hosts file and this script. Run from anywhere.
set -euo pipefail
cd "$(dirname "$0")/../.."
out=target/stub hosts=stubs/backend/hosts pass=changeit
keytool=${JAVA_HOME:+$JAVA_HOME/bin/}keytool
if [ -f $out/server.p12 ] && [ -f $out/trust.p12 ] && [ $out/server.p12 -nt $hosts ] && [ $out/server.p12 -nt "$0" ]; then
  exit 0
fi
mkdir -p $out
rm -f $out/server.p12 $out/trust.p12 $out/server.pem
san=$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' $hosts)ip:127.0.0.1
$keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -dname CN=stub-backend -ext "SAN=$san" -validity 3650 \
  -keystore $out/server.p12 -storetype PKCS12 -storepass $pass -keypass $pass
$keytool -exportcert -rfc -alias stub -keystore $out/server.p12 -storetype PKCS12 -storepass $pass -file $out/server.pem
$keytool -importcert -noprompt -alias stub -file $out/server.pem -keystore $out/trust.p12 -storetype PKCS12 -storepass $pass
