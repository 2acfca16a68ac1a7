// Stand-in for React Native's SoLoader: it loads React Native's native libraries, none of which
// exist on a JVM, so there is nothing to load.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
