package com.norrira.mybabysbeat;

import android.content.pm.PackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs this in place of the app's Application: it grants the permissions that the
 * manifest asks for, as installing the app does, then starts the app's own Application.
 */
public class TestMyBabysBeatApplication extends MyBabysBeatApplication {

    @Override
    public void onCreate() {
        try {
            shadowOf(this).grantPermissions(getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
