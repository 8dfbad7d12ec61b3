package com.daltalor.testing;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.daltalor.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What Android does for the app at start that Robolectric leaves out.
 */
public final class Host {
    private Host() {
    }

    /**
     * Starts the app's process as Android would: creates the content providers the manifest
     * declares (Picasso's, the FileProvider), and leaves none of the listeners that earlier runs'
     * screens put on the socket.io client, which keeps its sockets in statics that outlive a run
     * here but not a process.
     */
    @SuppressWarnings("unchecked")
    public static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).getmSocket().off();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }
}
