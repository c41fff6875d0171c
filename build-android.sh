#!/usr/bin/env bash
# Called by Maven (process-sources) with java.home: unpacks the AARs, compiles the resources with
# Debian's aapt into R classes and target/app.apk (read by Robolectric) and builds libvin01.
set -euo pipefail
java_home=$1
t=target
rm -rf $t/aar $t/r && mkdir -p $t/aar $t/r $t/classes
res_args=() packages=com.application.vin01.vin01
for f in $t/aars/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
    [ -d "$d/res" ] || continue
    # aapt 1 (API 29) does not read some forms that newer AAPT2 builds accept
    rm -rf "$d"/res/*-v3[0-9]*
    find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
        -e 's/"@id\//"@+id\//g' \
        -e 's/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="\1">\2<\/item>/g' {} +
    res_args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/app.apk --extra-packages "$packages"
javac -nowarn -d $t/classes $(find $t/r -name R.java)
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" src/main/cpp/native-lib.c -o $t/libvin01.so
