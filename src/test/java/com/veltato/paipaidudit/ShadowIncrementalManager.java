package com.veltato.paipaidudit;

import android.os.incremental.IncrementalManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;

/**
 * Host part: lets the framework's own APK signature check (PackageManager.getPackageArchiveInfo
 * with GET_SIGNATURES) run on the JVM. Its memory-mapped reader needs Android's DirectByteBuffer,
 * which the JVM doesn't have; taking an APK for an incremental file makes it read with pread instead.
 */
@Implements(value = IncrementalManager.class, isInAndroidSdk = false)
public class ShadowIncrementalManager {
    @Implementation
    protected static boolean isIncrementalFileFd(FileDescriptor fd) {
        return true;
    }
}
