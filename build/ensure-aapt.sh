#!/usr/bin/env bash
# Installs what the Maven build needs outside Maven: Debian's aapt and the
# framework-res.apk that aapt links against. Idempotent; called from .ci/run.
set -euo pipefail
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq --no-install-recommends aapt android-framework-res >/dev/null
fi
aapt version
