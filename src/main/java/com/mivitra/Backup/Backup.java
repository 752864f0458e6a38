/*
 * Contract for a Drive backup helper: init with an Activity, start and stop it, and expose its
 * GoogleApiClient.
 */
package com.mivitra.Backup;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Backup {
    void init(@NonNull Activity activity);

    void start();

    void stop();

    GoogleApiClient getClient();
}
