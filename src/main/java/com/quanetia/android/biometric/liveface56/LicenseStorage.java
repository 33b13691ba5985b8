package com.quanetia.android.biometric.liveface56;

import android.os.Environment;

/**
 * Where the licence file is kept. No licence ships with the app.
 */
final class LicenseStorage {
    static final String LICENSE_DIR = Environment.getExternalStorageDirectory().getPath() + "/zkliveface";
    static final String LICENSE_FILE = LICENSE_DIR + "/zkliveface.lic";
}
