# Run by maven-antrun-plugin with every AAR: their classes go to target/classes, then aapt
# makes the R classes (app and each AAR package) and target/resources.ap_ for Robolectric.
set -e
cd target
mkdir -p aar classes r
for a; do
  d=aar/${a##*/}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  [ ! -d $d/res ] || S="$S -S $d/res"
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
# aapt 1 knows neither <id name=../> nor android:lStar (API 31)
sed -i 's/<id /<item type="id" /;s/"android:lStar"/"android_lStar" format="float"/' aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -A ../src/main/assets -J r -F resources.ap_
javac -d classes $(find r -name R.java)
