// Stand-in for the UMP consent SDK's ConsentDebugSettings, which Maven Central doesn't serve.
package com.google.android.ump;

public class ConsentDebugSettings {
}
