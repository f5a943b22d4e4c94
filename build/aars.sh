# Unpacks each AAR on the classpath: classes into target/classes, resources beside them; then aapt makes R and the resource APK.
set -e
t=target; rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/generated-sources/r
res=(-S src/main/res); pkgs=()
for f in $t/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar); unzip -q -o "$f" -d "$d"
  [[ -f $d/classes.jar ]] && unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  if [[ -n $(ls -A "$d/res" 2>/dev/null) ]]; then res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/app.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p $t/classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=in.co.evmetra.mychat\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/app.ap_" > $t/classes/com/android/tools/test_config.properties
# TLS key of the portal stand-in (stubs/), trusted by the tests and the start through -Djavax.net.ssl.trustStore
[[ -f $t/portal.p12 ]] || keytool -genkeypair -alias portal -keyalg RSA -dname CN=portal.example -ext SAN=dns:*.portal.example,dns:localhost \
  -validity 3650 -keystore $t/portal.p12 -storetype PKCS12 -storepass portal123 >/dev/null 2>&1
