#!/bin/sh
# Maven puts no AAR on a class path: fetch the AndroidX set without transitives, unzip the classes
# into target/classes, then let aapt build res.apk and each library's R class.
set -e
mkdir -p target/lib target/gen target/classes
cd target
[ -f lib/done ] || {
  while read g v t a; do for x in $a; do mvn -q dependency:copy -Dartifact=$g:$x:$v:$t -DoutputDirectory=lib; done; done <<LIST
androidx.activity 1.11.0 aar activity activity-compose
androidx.arch.core 2.2.0 jar core-common
androidx.arch.core 2.2.0 aar core-runtime
androidx.collection 1.5.0 jar collection-jvm
androidx.compose.animation 1.9.4 aar animation-android animation-core-android
androidx.compose.foundation 1.9.4 aar foundation-android foundation-layout-android
androidx.compose.runtime 1.9.4 aar runtime-android runtime-annotation-android runtime-saveable-android
androidx.compose.runtime 1.9.4 jar runtime-annotation-jvm
androidx.compose.ui 1.9.4 aar ui-android ui-geometry-android ui-graphics-android ui-text-android ui-unit-android ui-util-android
androidx.core 1.15.0 aar core core-ktx
androidx.core 1.0.0 aar core-viewtree
androidx.customview 1.0.0 aar customview-poolingcontainer
androidx.emoji2 1.4.0 aar emoji2
androidx.lifecycle 2.9.4 jar lifecycle-common-jvm
androidx.lifecycle 2.9.4 aar lifecycle-runtime-android lifecycle-runtime-compose-android lifecycle-viewmodel-android lifecycle-viewmodel-savedstate-android
androidx.savedstate 1.3.3 aar savedstate-android savedstate-compose-android
androidx.test 1.8.0 aar monitor
androidx.tracing 1.2.0 aar tracing
org.jetbrains.kotlinx 1.8.1 jar kotlinx-coroutines-android kotlinx-coroutines-core-jvm
LIST
  for f in lib/*.aar; do unzip -qo $f -d ${f%.aar}; done
  for j in lib/*.jar lib/*/classes.jar; do unzip -qo $j -x module-info.class 'META-INF/versions/*' -d classes 2>/dev/null || [ $? = 11 ]; done
  # Debian's aapt (Android 10) rejects these forms in the libraries' values.
  sed -i 's/<id name=/<item type="id" name=/; /android:lStar/d' lib/*/res/values/values.xml
  touch lib/done
}
# Nor does its framework-res know android:dataExtractionRules (Android 12).
sed 's/android:dataExtractionRules="[^"]*"//' ../src/main/AndroidManifest.xml > AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S ../src/main/res $(for r in lib/*/res; do echo -S $r; done) \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' lib/*/AndroidManifest.xml | paste -sd:)
rm gen/de/prilario/peplnoto/R.java
javac -nowarn -d classes $(find gen -name '*.java')
