#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources: copies src/main/java and the stand-ins under
# stubs/ into target/app-src, leaving out every src/main/java file named in out-of-build.txt
# (one path per line, relative to src/main/java; '#' starts a comment). Both compilers read
# target/app-src, so the listed files stay in the tree but out of the build.
# Usage: stage-sources.sh <project basedir> <build dir>
set -euo pipefail
BASE=${1:?basedir}
OUT=${2:?build dir}
DEST="$OUT/app-src"
rm -rf "$DEST"
mkdir -p "$DEST"
cp -r "$BASE/src/main/java/." "$DEST/"
if [ -d "$BASE/stubs" ]; then
  (cd "$BASE/stubs" && find . \( -name '*.java' -o -name '*.kt' \) -print0 | xargs -0 -r cp --parents -t "$DEST")
fi
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/out-of-build.txt" | while read -r f || [ -n "$f" ]; do
  [ -n "$f" ] || continue
  if [ ! -e "$DEST/$f" ]; then echo "out-of-build.txt: no such file: $f" >&2; exit 1; fi
  rm -f "$DEST/$f"
done
