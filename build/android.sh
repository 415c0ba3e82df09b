#!/usr/bin/env bash
# Unpacks the Android libraries Maven copied (AARs and the PullToRefresh apklib), then links the app's resources with
# theirs by Debian's aapt: the R classes of the app and of each library, and the resource package Robolectric loads.
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
libs=$out/android-libs
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=() pkgs=()
for aar in "$libs"/*.aar; do
	dir=${aar%.aar}
	[ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
	dest=$out/classes
	case $(basename "$dir") in androidx.test*) dest=$out/test-classes ;; esac
	[ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$dest"
	if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
		res+=(-S "$dir/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done
ptr=$libs/pulltorefresh
[ -d "$ptr" ] || unzip -qo "$libs"/*pulltorefresh*.apklib -d "$ptr"
res+=(-S "$ptr/res")
pkgs+=(com.handmark.pulltorefresh.library)
assets=()
[ ! -d "$root/src/main/assets" ] || assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
	"${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$out/generated-sources/r" -F "$out/app.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_custom_package=com.torrivia.liu
PROPS
