#!/usr/bin/env bash
# Developer aid: runs the given test classes (comma-separated) with a private build directory.
cd "$(dirname "$0")/.."
dir=$(mktemp -d /tmp/anysupport-target.XXXX)
mvn -B -q test -Dbuild.dir="$dir" -Dtest="$1" -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -v -E '^\[INFO\]|WARNING.*systemPath|^$' | tail -${LINES_SHOWN:-80}
for f in "$dir"/surefire-reports/*.txt; do [ -f "$f" ] && cat "$f"; done
rm -rf "$dir"
