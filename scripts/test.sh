#!/usr/bin/env bash
# Builds the app and runs all its tests, bringing up the local services they talk to first.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/services.sh
mvn -B test
