#!/usr/bin/env bash
# Starts the app on the device stand-in (stubs/device/device/Device.java), with the back-end
# stand-in, under Robolectric with the tests' settings. Commands come on standard input, one a line:
#   bash stubs/start.sh < commands.txt      (see stubs/demo.txt; `shot` files land in the current folder)
#   bash stubs/start.sh --join              a further phone, on the back-end stand-in a first phone started
#   --fresh                                 the phone starts afresh, without the app data it kept (target/phone*)
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
T=$ROOT/target
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
JOIN=false PHONE=$T/phone
for a in "$@"; do
  case "$a" in
    --join) JOIN=true PHONE=$T/phone-join ;;
    --fresh) FRESH=1 ;;
    *) echo "usage: bash stubs/start.sh [--join] [--fresh] < commands" >&2; exit 2 ;;
  esac
done
[ -z "${FRESH:-}" ] || rm -rf "$PHONE"
if [ "$JOIN" = true ]; then  # the first phone has built the app and runs the back-end stand-in
  exec "$JAVA_HOME/bin/java" "@$T/device.args" -Ddevice.join=true "-Ddevice.data=$PHONE" device.Device
fi
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  echo "installing aapt and android-framework-res" >&2
  { apt-get update && apt-get install -y aapt android-framework-res; } </dev/null >&2
fi
echo "building, then starting the app (Robolectric takes a minute to start)" >&2
mvn -q -B -f "$ROOT/pom.xml" test-compile \
  org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
  -Dmdep.outputFile="$T/device.cp" -Dmdep.includeScope=test </dev/null >&2
# JVM options as in the tests (pom.xml's robolectric.args); the stand-in's data file; java.io opened for
# the native graphics the device draws with (ImageView.setImageURI closes a file descriptor by reflection)
printf '"%s"\n' -Drobolectric.usePreinstrumentedJars=false "-Djdk.net.hosts.file=$ROOT/stubs/hosts" \
  --enable-native-access=ALL-UNNAMED "-Dstubserver.data=$ROOT/stubs/backend-data.txt" \
  --add-opens=java.base/java.io=ALL-UNNAMED -cp "$T/test-classes:$T/classes:$(cat "$T/device.cp"):$T/monitor/classes.jar" \
  > "$T/device.args"
exec "$JAVA_HOME/bin/java" "@$T/device.args" "-Ddevice.data=$PHONE" device.Device
