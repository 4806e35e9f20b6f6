#!/usr/bin/env bash
# Run by Maven (generate-sources). Puts the classes of every AAR dependency on the class paths,
# fetches React Native from the npm registry, and makes every R class and the resource package
# (target/app.ap_) that Robolectric reads, with Debian's aapt.
#   $1  React Native version        $2  R packages, colon-separated
#   $3  npm packages whose Android part is Java source: "name@version:folder ..." (their sources go to
#       target/generated-sources/npm, their libs/*.jar to target/classes)
set -euo pipefail
rn_version=$1
r_packages=$2
npm_java=${3:-}
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
repo=${MAVEN_REPO:-$HOME/.m2/repository}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar" "$t/npm" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/empty-sourcepath"

# npm_get <package> <version>: the package's tarball unpacked under target/npm/<package>-<version>
npm_get() {
  local dir=$t/npm/$1-$2
  if [ ! -f "$dir/package.json" ]; then
    local tmp; tmp=$(mktemp -d)
    (cd "$tmp" && npm pack --silent "$1@$2" >/dev/null)
    mkdir -p "$dir"
    tar xzf "$tmp"/*.tgz -C "$dir" --strip-components=1
    rm -rf "$tmp"
  fi
  echo "$dir"
}

rn_dir=$(npm_get react-native "$rn_version")
for entry in $npm_java; do
  spec=${entry%%:*}; folder=${entry#*:}
  dir=$(npm_get "${spec%@*}" "${spec##*@}")
  if [ ! -f "$dir/.copied" ]; then
    mkdir -p "$t/generated-sources/npm"
    cp -r "$dir/$folder/src/main/java/." "$t/generated-sources/npm/"
    for jar in "$dir/$folder"/libs/*.jar; do [ -f "$jar" ] && unzip -qn "$jar" -d "$t/classes" -x 'META-INF/MANIFEST.MF'; done
    touch "$dir/.copied"
  fi
done
rn_aar=$rn_dir/android/com/facebook/react/react-native/$rn_version/react-native-$rn_version.aar

# unpack <aar> <classes folder>: the AAR unzipped under target/aar/<group>-<artifact>-<version>,
# its classes.jar and libs/*.jar into the classes folder (what is there first stays: the earlier wins)
res_dirs=()
unpack() {
  local aar=$1 out=$2 rel name
  rel=${aar#"$repo"/}
  if [ "$rel" != "$aar" ]; then
    name=$(dirname "$rel" | awk -F/ '{v=$NF; a=$(NF-1); g=$1; for (i=2;i<NF-1;i++) g=g"."$i; print g"-"a"-"v}')
  else
    name=$(basename "$aar" .aar)
  fi
  local dir=$t/aar/$name
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # aapt v1 does not read the <id name="x"/> shorthand
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 \
        | xargs -0 -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g'
    fi
    [ -f "$dir/classes.jar" ] && unzip -qn "$dir/classes.jar" -d "$out" -x 'META-INF/MANIFEST.MF'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qn "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'; done
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=("$dir/res"); fi
}

IFS=: read -r -a main_aars <<< "$(cat "$t/aars-main.txt" 2>/dev/null)"
IFS=: read -r -a test_aars <<< "$(cat "$t/aars-test.txt" 2>/dev/null)"
unpack "$rn_aar" "$t/classes"
for aar in "${main_aars[@]}"; do [ -n "$aar" ] && unpack "$aar" "$t/classes"; done
for aar in "${test_aars[@]}"; do
  [ -n "$aar" ] || continue
  case ":$(cat "$t/aars-main.txt"):" in *":$aar:"*) continue ;; esac
  unpack "$aar" "$t/test-classes"
done

# aapt v1 refuses an attribute defined again in a later res folder with another format, and an
# attribute named twice in one styleable: the later definitions become plain references
python3 "$base/scripts/dedupe-attrs.py" "${res_dirs[@]}"

# aapt: the project's own res first (it wins), then the AARs in Maven's order
manifest=$base/src/main/AndroidManifest.xml
args=(package -f -m -M "$manifest" -I "$framework" --auto-add-overlay --no-version-vectors)
[ -d "$base/src/main/res" ] && args+=(-S "$base/src/main/res")
for dir in "${res_dirs[@]}"; do args+=(-S "$dir"); done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
args+=(--extra-packages "$r_packages")
stamp=$t/app.ap_
if [ ! -f "$stamp" ] || [ -n "$(find "$manifest" "$base/src/main/res" "$base/src/main/assets" "$t/aars-main.txt" "$base/pom.xml" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  rm -rf "$t/r-new"; mkdir -p "$t/r-new"
  aapt "${args[@]}" -J "$t/r-new" -F "$t/app.ap_.new"
  # aapt writes no directory entries; Robolectric's AssetManager.list() needs them to list folders
  if [ -d "$base/src/main" ] && [ -d "$base/src/main/assets" ]; then
    (cd "$base/src/main" && find assets -mindepth 1 -type d | sed 's#$#/#' | zip -q -@ "$t/app.ap_.new")
  fi
  mv "$t/app.ap_.new" "$stamp"
  # keep unchanged R files untouched, so that javac does not see them as new
  (cd "$t/r-new" && find . -name R.java) | while read -r f; do
    if ! cmp -s "$t/r-new/$f" "$t/generated-sources/r/$f"; then
      mkdir -p "$(dirname "$t/generated-sources/r/$f")"; cp "$t/r-new/$f" "$t/generated-sources/r/$f"
    fi
  done
  rm -rf "$t/r-new"
fi
