#!/usr/bin/env bash
set -euo pipefail
cd "$(dirname "$0")"
FR=/usr/share/android-framework-res/framework-res.apk
[ -x /usr/bin/aapt ] && [ -f $FR ] || { apt-get update -qq; apt-get install -y -qq aapt android-framework-res; }
rm -rf target; mkdir -p target/classes target/gen
mvn -q -ntp dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aar
pkgs=(); res=()
for a in target/aar/*.aar; do
  d=${a%.aar}; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
done
grep -rl '<id name=' target/aar | xargs sed -i 's/<id name=/<item type="id" name=/'
aapt package -f -m --auto-add-overlay -J target/gen -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FR -A src/main/assets -A src/test/assets -F target/res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -d target/classes $(find target/gen -name '*.java')
mvn -ntp test "$@"
