# Run by Maven in generate-sources: unpack AARs (copied to target/dependency), put their classes.jar
# into target/classes, build resources with aapt1, compile the R classes, write Robolectric's config.
set -e; t=target; c=$t/test-classes/com/android/tools/test_config.properties
[ -e $c ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml -newer $c)" ] && exit
mkdir -p $t/r ${c%/*}; S=; P=
for f in $t/dependency/*.aar; do d=${f%.aar}; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
# aapt2-only syntax in AARs -> aapt1: <id name>, format= on android: attrs, forward @id refs
sed -i 's/<id name=/<item type="id" name=/;s/<attr format="[^"]*" name="android:/<attr name="android:/g' $t/dependency/*/res/values*/*.xml
sed -i 's/"@id\//"@+id\//g' $t/dependency/*/res/layout*/*.xml
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/r --custom-package de.vmapit --extra-packages ${P#:} -F $t/app.ap_
javac -nowarn -d $t/classes $(find $t/r -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $PWD/$t/app.ap_ $PWD/src/main/AndroidManifest.xml > $c
