#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aar/{main,test}
# into what javac, aapt and Robolectric need, then runs Debian's aapt.
#   $1 = ${project.basedir}   $2 = ${project.build.directory}
#   env FRAMEWORK_RES  (default /usr/share/android-framework-res/framework-res.apk)
#   env EXTRA_PACKAGES (colon-separated R packages to generate besides the AARs')
#   env MANIFEST       (default src/main/AndroidManifest.xml; the pom passes the filtered copy)
# Needs: aapt and android-framework-res (Debian), unzip, sed, find, sort, paste.
set -euo pipefail
base=$1
out=$2
framework_res=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
extra=${EXTRA_PACKAGES:-}
manifest=${MANIFEST:-$base/src/main/AndroidManifest.xml}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework_res" ] || { echo "$framework_res not found: apt-get install android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

# Unpack one AAR into its own folder and put its classes (classes.jar, libs/*.jar)
# into the given class folder, which Maven already has on the class path.
unpack_aar() { # aar-file class-folder
  local aar=$1 classes=$2 dir=${1%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  mkdir -p "$classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  return 0
}

res_args=()
packages=()
shopt -s nullglob
for aar in "$out"/aar/main/*.aar; do
  unpack_aar "$aar" "$out/classes"
  dir=${aar%.aar}
  # An AAR's code reads its own R class (also for resources of its dependencies) when its
  # R.txt lists anything: generate that R class too, with the same (merged) ids.
  if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then
    packages+=("$(manifest_package "$dir/AndroidManifest.xml")")
  fi
  if [ -d "$dir/res" ]; then
    # aapt (v1) knows <item type="id"/> but not the <id/> shorthand AGP writes into AARs.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
done
for aar in "$out"/aar/test/*.aar; do
  unpack_aar "$aar" "$out/test-classes"
done

if [ -n "$extra" ]; then packages+=(${extra//:/ }); fi
extra_packages=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

mkdir -p "$out/tmp"   # java.io.tmpdir of the test JVM (Robolectric unpacks fonts/ICU there)

gen="$out/generated-sources/aapt"
rm -rf "$gen" && mkdir -p "$gen"
cmd=(aapt package -f -m --auto-add-overlay
     -M "$manifest"
     -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}"
     -I "$framework_res"
     --extra-packages "$extra_packages"
     -J "$gen"
     -F "$out/resources.ap_")
printf '%q ' "${cmd[@]}" > "$out/aapt-command.txt"; echo >> "$out/aapt-command.txt"
"${cmd[@]}"
