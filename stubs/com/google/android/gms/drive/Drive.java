// Stand-in for the Drive Android API's Drive entry point: clients over a local folder in the app's files dir.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public class Drive {
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient(context);
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(context);
    }
}
