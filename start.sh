#!/usr/bin/env bash
# The start: builds with Maven, which is not handed this script's input, then runs the device
# console with java on the classpath that Maven wrote, so the console gets every line it is given
# (typed ahead, pasted or piped). Settings are -Dname=value arguments; paths are from this folder.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B process-test-classes </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Dplatform.port=18098 \
  -Donline.params=stubs/online-params.properties -Dplatform.data=stubs/platform-data.json "$@" \
  -classpath "target/test-classes:target/classes:$(cat target/start.classpath):target/monitor/classes.jar" \
  org.pelrelia.host.DeviceConsole
