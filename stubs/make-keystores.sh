#!/bin/sh
# Makes the key stores a run uses (stand-ins for the VECS stores, see README, "Stand-ins").
# Usage: stubs/make-keystores.sh [DIR]   (DIR defaults to ./vks; the service runs with -Dvks.dir=DIR)
# Every store is PKCS12 with password "changeit" (com.vmware.provider.VecsKeyStore.STORE_PASSWORD).
#   DIR/vsm.p12            VKS store "vsm": the extension's key and certificate, alias "vsm";
#                          also the key of the HTTPS stand-ins' TLS
#   DIR/TRUSTED_ROOTS.p12  VKS store "TRUSTED_ROOTS": that certificate as trusted, alias "vcenter";
#                          also the trust store of -Djavax.net.ssl.trustStore
# One key serves all: the vCenter stand-in serves HTTPS with it, so its thumbprint is the service's.
set -e
DIR=${1:-vks}
PASS=changeit
mkdir -p "$DIR"
rm -f "$DIR/vsm.p12" "$DIR/TRUSTED_ROOTS.p12" "$DIR/vsm.crt"

keytool -genkeypair -noprompt -alias vsm -keyalg RSA -keysize 2048 -validity 3650 \
   -dname "CN=com.vmware.vim.vsm" -ext "SAN=dns:localhost,ip:127.0.0.1" \
   -storetype PKCS12 -keystore "$DIR/vsm.p12" -storepass "$PASS"
keytool -exportcert -rfc -alias vsm -keystore "$DIR/vsm.p12" -storepass "$PASS" -file "$DIR/vsm.crt"
keytool -importcert -noprompt -alias vcenter -file "$DIR/vsm.crt" \
   -storetype PKCS12 -keystore "$DIR/TRUSTED_ROOTS.p12" -storepass "$PASS"
echo "Key stores written to $DIR"
