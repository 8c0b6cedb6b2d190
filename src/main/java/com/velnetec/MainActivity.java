package com.velnetec;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import java.io.File;

/**
 * Starts the update download when a link is stored, and always starts and binds FloatingWindow.
 * Once the download finishes, it hands the saved APK to the package installer.
 */
public class MainActivity extends Activity implements ServiceCallbacks, DownloadManager.DownloadManagerCallbackInterface {

    private FloatingWindow floatingWindow;
    private File updateFile;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            floatingWindow = ((FloatingWindow.LocalBinder) service).getService();
            floatingWindow.setCallbacks(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            floatingWindow = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseManager databaseManager = new DatabaseManager(this);

        String link = databaseManager.getSetting("appDownloadLink");
        // getSetting gives "" for an unset link, so the download runs only after a link has been
        // saved.
        if (!link.isEmpty()) {
            // Set before the download starts because onDownloadFinished reads updateFile to build
            // the installer intent.
            updateFile = new File(getExternalFilesDir(null), "app.apk");
            new DownloadManager(this, updateFile.getPath(), this).execute(link);
        }

        Intent intent = new Intent(this, FloatingWindow.class);
        // Started as well as bound, so the service keeps running after onDestroy unbinds it.
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDownloadFinished(String s) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null until the binding connects or after it drops; then no window is shown.
        if (floatingWindow != null) {
            floatingWindow.show();
        }
    }

    @Override
    protected void onDestroy() {
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
