#!/usr/bin/env bash
# Developer aid: compiles main (and test, with "test") sources into a private temp dir and prints javac's errors.
cd "$(dirname "$0")/.."
[ -s build/classpath.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=build/classpath.txt >/dev/null
out=$(mktemp -d)
srcs=$(find src/main/java stubs build/generated -name '*.java' 2>/dev/null)
[ "$1" = test ] && srcs="$srcs $(find src/test/java -name '*.java' 2>/dev/null)"
javac -nowarn -encoding UTF-8 -Xmaxerrs 10000 -proc:none -d "$out" -cp "$(cat build/classpath.txt):build/android-libraries.jar" $srcs 2>&1 | grep -v '^Note:'
rm -rf "$out"
