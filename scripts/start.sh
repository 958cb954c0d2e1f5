#!/usr/bin/env bash
# Starts the app in its host here, Robolectric: the Application, then the launcher activity, against
# the local Parse Server and the share-server replacement; saves a screenshot of the first screen.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/services.sh
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
