#!/bin/bash
# Maven puts no AAR on a class path: unzip the AndroidX set into target/classes; aapt builds the rest
# (Debian's, Android 10: it knows no android:dataExtractionRules).
set -e
mkdir -p target/{lib,gen,classes,public/values}
cd target
[ -f lib/done ] || {
  for a in androidx.activity:activity{,-compose}:1.11.0:aar androidx.arch.core:core-common:2.2.0 androidx.arch.core:core-runtime:2.2.0:aar \
    androidx.collection:collection-jvm:1.5.0 androidx.compose.animation:animation{,-core}-android:1.9.4:aar \
    androidx.compose.foundation:foundation{,-layout}-android:1.9.4:aar androidx.compose.runtime:runtime{,-annotation,-saveable}-android:1.9.4:aar \
    androidx.compose.runtime:runtime-annotation-jvm:1.9.4 androidx.compose.ui:ui{,-geometry,-graphics,-text,-unit,-util}-android:1.9.4:aar \
    androidx.core:core{,-ktx}:1.15.0:aar androidx.core:core-viewtree:1.0.0:aar androidx.customview:customview-poolingcontainer:1.0.0:aar \
    androidx.emoji2:emoji2:1.4.0:aar androidx.lifecycle:lifecycle-common-jvm:2.9.4 androidx.savedstate:savedstate{,-compose}-android:1.3.3:aar \
    androidx.lifecycle:lifecycle-{runtime,runtime-compose,viewmodel,viewmodel-savedstate}-android:2.9.4:aar androidx.test:monitor:1.8.0:aar \
    androidx.tracing:tracing:1.2.0:aar org.jetbrains.kotlinx:kotlinx-coroutines-{android,core-jvm}:1.8.1 \
    org.jetbrains.kotlin:kotlin-stdlib:2.2.21; do
    mvn -q dependency:copy -Dartifact=$a -DoutputDirectory=lib
  done
  for f in lib/*.aar; do unzip -qo $f -d ${f%.aar}; done
  for j in lib/*.jar lib/*/classes.jar; do unzip -qo $j -x module-info.class 'META-INF/versions/*' -d classes 2>/dev/null || [ $? = 11 ]; done
  sed -i 's/<id name=/<item type="id" name=/; /android:lStar/d' lib/*/res/values/values.xml
  touch lib/done
}
# Pins the ids to R.java's, which stays the app's R.
{ echo '<resources>'; awk '/class/ { type = $5 } /static int/ { name = $4; if (type == "style") gsub("_", ".", name)
  print "<public type=\"" type "\" name=\"" name "\" id=\"" substr($6, 1, 10) "\"/>" }' ../src/main/java/de/prilario/peplnoto/R.java
  echo '</resources>'; } > public/values/public.xml
sed 's/android:dataExtractionRules="[^"]*"//' ../src/main/AndroidManifest.xml > AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S ../src/main/res -S public $(for r in lib/*/res; do echo -S $r; done) \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' lib/*/AndroidManifest.xml | paste -sd:)
rm gen/de/prilario/peplnoto/R.java
javac -nowarn -d classes $(find gen -name '*.java')
