/*
 * The Google Drive side of BackupActivity: a GoogleApiClient for the Drive API (file scope).
 * A failed connection that Google can resolve (e.g. pick an account) is resolved with request 1,
 * on whose RESULT_OK BackupActivity starts the client again.
 */
package com.mivitra.Backup;

import android.app.Activity;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

public class GoogleDriveBackup implements Backup {

    public GoogleApiClient client;

    @Override
    public void init(@NonNull final Activity activity) {
        client = new GoogleApiClient.Builder(activity)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult result) {
                        try {
                            if (result.hasResolution()) result.startResolutionForResult(activity, 1);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                }).build();
    }

    @Override
    public void start() {
        client.connect();
    }

    @Override
    public void stop() {
        client.disconnect();
    }

    @Override
    public GoogleApiClient getClient() {
        return client;
    }
}
