/*
 * Static facade over a face engine that exposes a C-style API: each public call returns an int
 * status code and writes its results into caller-supplied arrays, usually one-element arrays or
 * byte buffers. Settings are kept in JVM system properties named "ZKLiveFace.0." plus a parameter
 * code; setParameter writes them, and init, detection, licensing and Wi-Fi helpers read them. init
 * must succeed first: it checks chip or license authorization, stores the chosen engine in the
 * shared sLiveFace and issues a handle. Each engine-backed call returns ERR_INVALID_HANDLE while
 * sLiveFace is null. Error text goes into sLastErrorMsg, and terminate clears most settings and
 * releases the engine.
 */
package com.quanetia.android.biometric.liveface56;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class ZKLiveFaceService {
    /**
     * Single engine shared by every handle. It is null until init creates it and is set back to
     * null by terminate, which is why engine-backed methods test it before doing anything else.
     */
    private static FaceEngine sLiveFace = null;
    /**
     * Last error text, keyed by handle. Every message this class writes goes under key 0L, so
     * getLastError finds these messages only when it is called with handle 0.
     */
    private static HashMap<Long, String> sLastErrorMsg = new HashMap<Long, String>();

    /**
     * Status codes returned by the public methods: zero means success, and positive values report
     * parameter, buffer, engine or database failures.
     */
    public static final int ERR_OK = 0;
    public static final int ERR_OPERATE_FAIL = -1;
    public static final int ERR_OVER_MEMORY = 1;
    public static final int ERR_PARAM_GENERIC = 2;
    public static final int ERR_MALLOC_FAIL = 3;
    public static final int ERR_INVALID_HANDLE = 4;
    public static final int ERR_INVALID_PARAMCODE = 5;
    public static final int ERR_EYEDISTANCE = 6;
    public static final int ERR_FACEINDEX = 7;
    public static final int ERR_VERFY_SCORE_LOW = 8;
    public static final int ERR_OVER_MAX_TEMPALATE_LEN = 9;
    public static final int ERR_UNSUPPORT = 10;
    public static final int ERR_OTHER = 11;
    public static final int ERR_INVALID_FACEID = 12;
    public static final int ERR_IDENTIFY_FAIL = 13;
    public static final int ERR_PARAM_COLOR_SPACE_TYPE = 15;
    public static final int ERR_OVER_FACEIDCAPACITY = 16;
    public static final int ERR_OVER_MAX_THUMBNAIL_LEN = 17;
    public static final int ERR_INVALID_CROP = 18;
    public static final int ERR_TEMPLATE_LEN = 26;
    public static final int ERR_DBBUFFER_FULL = 27;
    public static final int ERR_OTHER_GENERIC = 28;
    public static final int ERR_INVALID_DBADDFACEID = 29;
    public static final int ERR_INVALID_MEMORY = 30;
    public static final int ERR_OVER_MAX_FACEID = 31;
    
    /**
     * Negative codes come from authorization; authorize returns them and setLastError turns most
     * of them into text for getLastError.
     */
    public static final int ERR_AUTH_GET_CONTEXT_FAIL  = -5;
    public static final int ERR_AUTH_NOT_LICENSE       = -7;
    public static final int ERR_AUTH_WRITE_LICENSE_FAIL    = -6;
    public static final int ERR_AUTH_INIT_FAIL         = -4;
    public static final int ERR_AUTH_READ_HWID_FAIL     = -2;
    public static final int ERR_AUTH_MEMORY_NOT_ENOUGH  = -3;
    public static final int ERROR_AUTH_MKDIR_FAIL = -18;
    public static final int ERROR_AUTH_READFILE_FAIL = -19;
    public static final int ERROR_AUTH_CREATEFILE_FAIL = -20;
    
    public static final int ERR_AUTH_FAIL = -10;
    public static final int ERR_AUTH_CONNECT_FAIL = -11;
    public static final int ERR_AUTH_INVALID_LICENSE = -12; 
    public static final int ERR_AUTH_INIT_CURL_FAIL = -9;
    public static final int ERR_AUTH_CHECK_LICENSE_FAIL=-13;
    public static final int ERR_AUTH_PARSE_LICENSE_FAIL=-14;
    public static final int ERR_AUTH_FILE_OPEN=-16;
    public static final int ERR_AUTH_WRONG_DEVICE=-8;
    public static final int ERR_AUTH_INCOMPLETE=-15;
    public static final int ERR_AUTH_INVALID_PARAM=-17;
    
    /**
     * Parameter codes. Each is appended to "ZKLiveFace.0." to build a system property key, so code
     * 1005 is stored under "ZKLiveFace.0.1005".
     */
    public static final int ZKLIVEFACE_PARAMETER_GLOBAL_LICENSE_FILENAME = 1011;
    public static final int ZKLIVEFACE_PARAMETER_GLOBAL_LICENSE_DATA = 1012;
    public static final int ZKLIVEFACE_PARAMETER_SET_DETECT_OPTION = 2001;
    public static final int ZKLIVEFACE_PARAMETER_SET_DETECT_ACCURACY = 2002;
    public static final int ZKLIVEFACE_PARAMETER_SET_DETECT_DISTANCE_TYPE = 2003;
    public static final int ZKLIVEFACE_PARAMETER_STRICT_MODE_ENABLED = 2010;
    public static final int ZKLIVEFACE_PARAMETER_TRY_TO_TURN_ON_WIFI_IF_NEEDED = 2011;
    public static final int ZKLIVEFACE_PARAMETER_SET_MIN_EYE_DIST = 1005;
    public static final int ZKLIVEFACE_PARAMETER_SET_MAXFACES = 1008;
    public static final int ZKLIVEFACE_PARAMETER_SET_THRESHOLD_IFCAE_VERIFY = 1009;
    /**
     * Field selectors for getFaceICaoFeature, which passes them unchanged to the engine's
     * getAttribute.
     */
    public static final int ZKFACE_ICAO_FEATURE_ID_AGE = 0;
    public static final int ZKFACE_ICAO_FEATURE_ID_GENDER = 1;
    public static final int ZKFACE_ICAO_FEATURE_QUALITY = 2;
    public static final int ZKFACE_ICAO_FEATURE_ANGLE = 3;
    public static final int ZKFACE_ICAO_FEATURE_GLASSES = 4;

    private static int bayerToBGR24(byte nve[], int width, int height, byte bgr[]) {
        return ERR_UNSUPPORT;
    }

    private static int loadImageFromMemoryExt(byte source[], int sourceLen, byte image[],
                                              int width[], int height[],
                                              int size[]) {
        return ERR_UNSUPPORT;
    }

    private static int detectFacesExt(long handle, byte nv21[],
                                        int width, int height,
                                        int[] count, int distance) {
        return ERR_UNSUPPORT;
    }

    /**
     * Stores a message under key 0L, replacing any earlier one. Only ERR_OPERATE_FAIL and the
     * negative authorization codes that have a case are mapped. Any other code, including the
     * mkdir, read-file and create-file codes and every positive code, leaves the map untouched.
     */
    private static void setLastError(int rc) {
        switch (rc) {
            case ERR_AUTH_GET_CONTEXT_FAIL:
                sLastErrorMsg.put(0L, "No context");
                break;
            case ERR_AUTH_WRITE_LICENSE_FAIL:
                sLastErrorMsg.put(0L, "Write license failed");
                break;
            case ERR_AUTH_NOT_LICENSE:
                sLastErrorMsg.put(0L, "No license existed");
                break;
            case ERR_AUTH_INIT_FAIL:
                sLastErrorMsg.put(0L, "Initialize the algorithm failed");
                break;
            case ERR_AUTH_READ_HWID_FAIL:
                sLastErrorMsg.put(0L, "Read hardware id failed");
                break;
            case ERR_AUTH_MEMORY_NOT_ENOUGH:
                sLastErrorMsg.put(0L, "Memory  not enough");
                break;
            case ERR_AUTH_FAIL:
                sLastErrorMsg.put(0L, "Authorize failed");
                break;
            case ERR_AUTH_CONNECT_FAIL:
                sLastErrorMsg.put(0L, "Connect failed");
                break;
            case ERR_AUTH_INIT_CURL_FAIL:
                sLastErrorMsg.put(0L, "Initialize the cur failed");
                break;
            case ERR_AUTH_CHECK_LICENSE_FAIL:
                sLastErrorMsg.put(0L, "Check license failed");
                break;
            case ERR_AUTH_INVALID_LICENSE:
                sLastErrorMsg.put(0L, "Invalid  license");
                break;
            case ERR_AUTH_FILE_OPEN:
                sLastErrorMsg.put(0L, "Open license file failed");
                break;
            case ERR_AUTH_PARSE_LICENSE_FAIL:
                sLastErrorMsg.put(0L, "Parse license file failed");
                break;
            case ERR_AUTH_WRONG_DEVICE:
                sLastErrorMsg.put(0L, "Wrong device");
                break;
            case ERR_AUTH_INCOMPLETE:
                sLastErrorMsg.put(0L, "Incomplete license");
                break;
            case ERR_AUTH_INVALID_PARAM:
                sLastErrorMsg.put(0L, "Invalid parameters");
                break;
            case ERR_OPERATE_FAIL:
                sLastErrorMsg.put(0L, "Operate failed");
                break;
        }
    }

    private static int setRecognitionConfidence(long handle, int confidence) {
        return ERR_UNSUPPORT;
    }

    private static int setCameraModeAndScale(int mode, int private_data_len) {
        return ERR_UNSUPPORT;
    }

    /**
     * Copies a configured license into LicenseStorage.LICENSE_FILE after making sure its directory
     * exists. A configured file path takes precedence over Base64 license data. The method returns
     * true when nothing is configured or when the path already names the target file, and false
     * only when no license bytes could be obtained.
     */
    private static boolean applyLicense() {
        final String licenseFile = LicenseStorage.LICENSE_FILE;
        final File parentDir = new File(LicenseStorage.LICENSE_DIR);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        final String sdkSetPath = System.getProperty("ZKLiveFace.0."
                + ZKLIVEFACE_PARAMETER_GLOBAL_LICENSE_FILENAME);

        // The path is compared ignoring case so that a license already at the target location is
        // not read and written back onto itself.
        if (licenseFile.equalsIgnoreCase(sdkSetPath)) {
            return true;
        }

        byte[] licenseBytes;

        if (sdkSetPath != null) {
            licenseBytes = ModelLoader.decodeLicense(sdkSetPath);
        } else {
            final String sdkSetBase64 =
                    System.getProperty("ZKLiveFace.0."
                            + ZKLIVEFACE_PARAMETER_GLOBAL_LICENSE_DATA);

            // When neither a path nor data is configured there is nothing to copy, and that case
            // counts as success.
            if (TextUtils.isEmpty(sdkSetBase64)) {
                return true;
            }

            licenseBytes = Base64.decode(sdkSetBase64, Base64.DEFAULT);
        }

        if (licenseBytes == null) {
            return false;
        }

        ModelLoader.saveLicense(licenseFile, licenseBytes);

        return true;
    }

    /**
     * Chooses how to authorize from the configured parameters. A non-empty file path is passed
     * alone, otherwise decoded Base64 data is passed alone, and with neither the result is
     * ERR_AUTH_NOT_LICENSE. Unlike applyLicense, an empty path counts as unset here. init treats a
     * return of 0 as success and returns any other value to its caller unchanged.
     */
    private static int authorize() {
        final String sdkSetPath = System.getProperty("ZKLiveFace.0."
                + ZKLIVEFACE_PARAMETER_GLOBAL_LICENSE_FILENAME);
        if (TextUtils.isEmpty(sdkSetPath)) {
            final String sdkSetBase64 =
                    System.getProperty("ZKLiveFace.0."
                            + ZKLIVEFACE_PARAMETER_GLOBAL_LICENSE_DATA);

            if (TextUtils.isEmpty(sdkSetBase64)) {
                return ERR_AUTH_NOT_LICENSE;
            } else {
                final byte[] licenseBytes = Base64.decode(sdkSetBase64,
                        Base64.DEFAULT);
                return ModelLoader.authorizeWith(null, licenseBytes);
            }
        } else {
            return ModelLoader.authorizeWith(sdkSetPath, null);
        }
    }

    /**
     * Chip authorization is checked first, and a valid license file only counts when the chip
     * check fails. getChipAuthStatus catches its own IllegalArgumentException, so the catch here
     * only sees failures from isLicenseValid.
     */
    public static boolean isAuthorized() {
        try {
            final boolean chipAuthResult =
                    ZKLiveFaceService.getChipAuthStatus();
            if (chipAuthResult) {
                return true;
            }

            return ModelLoader.isLicenseValid();
        } catch (IllegalArgumentException e) {
            setLastError(ERR_OPERATE_FAIL);
            return false;
        }
    }

    /**
     * Any IllegalArgumentException is reported as false after "Operate failed" is recorded, so
     * callers such as init see it as not authorized rather than getting an exception.
     */
    public static boolean getChipAuthStatus() {
        try {
            final boolean chipAuthResult = ModelLoader.chipAuthStatus();
            return chipAuthResult;
        } catch (IllegalArgumentException e) {
            setLastError(ERR_OPERATE_FAIL);
            return false;
        }
    }

    /**
     * Copies the stored message into last_error and its byte length into performed[0]. A missing
     * entry gives ERR_OPERATE_FAIL. The entry is removed only after a successful copy, so a call
     * that fails with ERR_OVER_MEMORY because the buffer is too small can be retried with a larger
     * buffer.
     */
    public static int getLastError(long handle, byte last_error[],
                                   int[] performed) {
        final String lastErrorString = sLastErrorMsg.get(handle);
        if (lastErrorString == null) {
            return ERR_OPERATE_FAIL;
        }

        final byte[] lastErrorBytes =
                ModelLoader.toBytes(sLastErrorMsg.get(handle));
        final int bufferLen = lastErrorBytes.length;

        if (!ModelLoader.checkCapacity(last_error, bufferLen)) {
            return ERR_OVER_MEMORY;
        }

        if (!ModelLoader.checkCapacity(performed, 1)) {
            return ERR_OVER_MEMORY;
        }

        System.arraycopy(lastErrorBytes, 0, last_error, 0, bufferLen);
        performed[0] = bufferLen;
        sLastErrorMsg.remove(handle);

        return ERR_OK;
    }

    /**
     * Writes the hardware id as bytes into uuid and its length into uuid_len[0]. An empty id
     * records a message and returns ERR_OTHER. If either buffer is too small, ERR_OVER_MEMORY is
     * returned and nothing is copied.
     */
    public static int getHardwareId(byte uuid[], int uuid_len[]) {
        final String uuidStr = ModelLoader.hardwareId();
        if (TextUtils.isEmpty(uuidStr)) {
            sLastErrorMsg.put(0L, "Failed to get the hardware id");
            return ERR_OTHER;
        } else {
            final byte[] uuidBytes = ModelLoader.toBytes(uuidStr);
            final int len = uuidBytes.length;
            if (!ModelLoader.checkCapacity(uuid, len)) {
                return ERR_OVER_MEMORY;
            }
            if (!ModelLoader.checkCapacity(uuid_len, 1)) {
                return ERR_OVER_MEMORY;
            }
            System.arraycopy(uuidBytes, 0, uuid, 0, len);
            uuid_len[0] = len;
            return ERR_OK;
        }
    }

    /**
     * Reads the device fingerprint, optionally turning Wi-Fi on for the read. Wi-Fi is turned off
     * afterwards only when this call was the one that turned it on, so a radio that was already on
     * stays on. With a null context the Wi-Fi step is skipped entirely. The copy-out rules match
     * those of getHardwareId.
     */
    public static int getDeviceFingerprint(Context context, byte fingerprint[],
                                           int[] fingerprint_len) {
        boolean wifiStateChanged = false;
        if (context != null) {
            wifiStateChanged = openWifiIfNeeded(context);
        }

        final String fingerprintStr = ModelLoader.deviceFingerprint();

        if (context != null && wifiStateChanged) {
            WifiHelper.setWifiEnabled(context, false);
        }

        if (TextUtils.isEmpty(fingerprintStr)) {
            sLastErrorMsg.put(0L, "Failed to get the device fingerprint");
            return ERR_OTHER;
        } else {
            final byte[] fingerprintBytes =
                    ModelLoader.toBytes(fingerprintStr);
            final int len = fingerprintBytes.length;
            if (!ModelLoader.checkCapacity(fingerprint, len)) {
                return ERR_OVER_MEMORY;
            }
            if (!ModelLoader.checkCapacity(fingerprint_len, 1)) {
                return ERR_OVER_MEMORY;
            }

            System.arraycopy(fingerprintBytes, 0, fingerprint, 0, len);
            fingerprint_len[0] = len;

            return ERR_OK;
        }
    }

    /**
     * Uses the context that ModelLoader currently holds. If that context is null, the fingerprint
     * is read without touching Wi-Fi.
     */
    public static int getDeviceFingerprint(byte fingerprint[],
                                           int[] fingerprint_len) {
        return getDeviceFingerprint(ModelLoader.currentContext(), fingerprint,
                fingerprint_len);
    }

    /**
     * Copies a fixed version string into version and its byte length into version_len[0],
     * returning ERR_OVER_MEMORY if either buffer is too small.
     */
    public static int version(byte version[], int[] version_len) {
        final byte[] versionBytes = ModelLoader.toBytes("ZKLiveFace v5.6_005");
        final int len = versionBytes.length;
        if (!ModelLoader.checkCapacity(version, len)) {
            return ERR_OVER_MEMORY;
        }
        if (!ModelLoader.checkCapacity(version_len, 1)) {
            return ERR_OVER_MEMORY;
        }

        System.arraycopy(versionBytes, 0, version, 0, len);
        version_len[0] = len;

        return ERR_OK;
    }

    /**
     * Decodes an image file with BitmapFactory and copies its raw pixel bytes, in the bitmap's own
     * pixel layout, into image. Calling it with a null image first gives the size that the second
     * call needs. For example, a 640x480 bitmap with 4 bytes per pixel reports 1,228,800. A
     * missing file or an undecodable image records a message and returns ERR_OTHER.
     */
    public static int loadImage(String filename, byte image[], int[] width,
                                int[] height, int[] len) {
        if (!new File(filename).exists()) {
            sLastErrorMsg.put(0L, "No image file found");
            return ERR_OTHER;
        }

        final Bitmap bitmap = BitmapFactory.decodeFile(filename);
        if (bitmap == null) {
            sLastErrorMsg.put(0L, "The image couldn't be decoded");
            return ERR_OTHER;
        }

        try {
            final int byteCount = bitmap.getByteCount();
            // Without an output buffer only the required size is reported
            if (image == null) {
                if (!ModelLoader.checkCapacity(len, 1)) {
                    return ERR_OVER_MEMORY;
                }
                len[0] = byteCount;
                return ERR_OK;
            }
            if (!ModelLoader.checkCapacity(image, byteCount)) {
                return ERR_OVER_MEMORY;
            }
            if (!ModelLoader.checkCapacity(width, 1)) {
                return ERR_OVER_MEMORY;
            }
            if (!ModelLoader.checkCapacity(height, 1)) {
                return ERR_OVER_MEMORY;
            }
            // The pixels go through a heap ByteBuffer because copyPixelsToBuffer fills a buffer
            // rather than a caller-owned array with a fixed size.
            final ByteBuffer byteBuffer = ByteBuffer.allocate(byteCount);
            bitmap.copyPixelsToBuffer(byteBuffer);
            System.arraycopy(byteBuffer.array(), 0, image, 0, byteCount);
            width[0] = bitmap.getWidth();
            height[0] = bitmap.getHeight();
            len[0] = byteCount;
        } finally {
            // Recycling in finally frees the pixel memory on every path after decoding, including
            // the size-only and ERR_OVER_MEMORY returns.
            bitmap.recycle();
        }
        return ERR_OK;
    }

    /**
     * Returns true only when this call switched Wi-Fi on, which tells the caller to switch it off
     * again. The option defaults to "false", and Boolean.parseBoolean accepts only "true"
     * (ignoring case), so any other stored text leaves Wi-Fi alone.
     */
    private static boolean openWifiIfNeeded(final Context context) {
        final String ret =
                System.getProperty("ZKLiveFace.0."
                        + ZKLIVEFACE_PARAMETER_TRY_TO_TURN_ON_WIFI_IF_NEEDED,
                        String.valueOf(false));

        final boolean openWifiIfNeeded =
                Boolean.parseBoolean(ret);

        if (!openWifiIfNeeded) {
            return false;
        }

        if (!WifiHelper.isWifiEnabled(context)) {
            WifiHelper.setWifiEnabled(context, true);
            return true;
        }

        return false;
    }

    /**
     * Delegates with a null context, so init falls back to the context held by ModelLoader.
     */
    public static int init(final long handle[]) {
        return init(null, handle);
    }

    /**
     * Steps run in a fixed order: output buffer check, authorization, context lookup, engine
     * creation, optional Wi-Fi on, engine initialize, Wi-Fi restore, and then handle issue.
     * Authorization must pass before a context is needed, and a null context after the fallback
     * returns ERR_OTHER before any engine is created.
     */
    public static int init(Context context, final long handle[]) {

        if (!ModelLoader.checkCapacity(handle, 1)) {
            return ERR_OVER_MEMORY;
        }

        final boolean isChipAuthorized =
                ZKLiveFaceService.getChipAuthStatus();

        // When the chip is authorized, the license path is skipped entirely. Otherwise authorize
        // is tried only if no valid license exists yet, and the check is repeated afterwards
        // because a zero result from authorize alone is not treated as proof.
        if (!isChipAuthorized) {
            boolean isAuthorized = isAuthorized();
            if (!isAuthorized) {
                final int authorizeResult = authorize();
                if (authorizeResult != 0) {
                    setLastError(authorizeResult);
                    return authorizeResult;
                }
                isAuthorized = isAuthorized();
                if (!isAuthorized) {
                    sLastErrorMsg.put(0L, "Failed to initialize the algorithm");
                    return ERR_OTHER;
                }
            }
        }

        if (context == null) {
            context = ModelLoader.currentContext();
        }

        if (context == null) {
            sLastErrorMsg.put(0L, "Failed to get application context");
            return ERR_OTHER;
        }

        // The engine is chosen only when none exists. Changing the strict-mode parameter after a
        // successful init therefore has no effect until terminate has cleared sLiveFace. With
        // strict mode set to "true" FaceEngineImpl is used; in every other case SdkFaceEngine is
        // used.
        if (sLiveFace == null) {
            boolean useFaceEngineImpl = false;
            final String strictMode = System.getProperty("ZKLiveFace.0."
                    + ZKLIVEFACE_PARAMETER_STRICT_MODE_ENABLED,
                    String.valueOf(false));

            final boolean enableStrictMode =
                    Boolean.parseBoolean(strictMode);

            if (enableStrictMode) {
                useFaceEngineImpl = true;
            }

            if (useFaceEngineImpl) {
                sLiveFace = new FaceEngineImpl();
            } else {
                sLiveFace = new SdkFaceEngine();
            }
        }
        final boolean closeWifiNeeded = openWifiIfNeeded(context);

        // initialize runs on every init call, even when an engine from an earlier call is reused.
        final int ret = sLiveFace.initialize(context);

        if (closeWifiNeeded) {
            WifiHelper.setWifiEnabled(context, false);
        }

        // terminate releases the engine and clears the stored detection and option parameters,
        // including ones set before this init. The failure message is stored after terminate runs,
        // under key 0L, which terminate does not remove here.
        if (ret != 0) {
            terminate(Long.MIN_VALUE);
            sLastErrorMsg.put(0L, "Failed to initialize the algorithm("
                    + ret + ")");
            return ERR_OTHER;
        }

        // The handle comes from ModelLoader.newHandle. The engine itself is shared, so every
        // handle refers to the same sLiveFace.
        handle[0] = ModelLoader.newHandle();

        return ERR_OK;
    }

    /**
     * Stores a setting as a system property so later init and detection calls can read it. value
     * must be non-null and non-empty and len must be positive, or the result is ERR_PARAM_GENERIC.
     * Unknown codes return ERR_INVALID_PARAMCODE.
     */
    public static int setParameter(long handle, int code, byte value[],
                                   int len) {
        if (!ModelLoader.checkCapacity(value, 1)) {
            return ERR_PARAM_GENERIC;
        }
        if (len <= 0) {
            return ERR_PARAM_GENERIC;
        }
        String key = "ZKLiveFace.0." + code;
        String stringValue = null;
        switch (code) {
            case ZKLIVEFACE_PARAMETER_SET_MAXFACES:
            case ZKLIVEFACE_PARAMETER_SET_MIN_EYE_DIST:
            case ZKLIVEFACE_PARAMETER_SET_DETECT_OPTION:
            case ZKLIVEFACE_PARAMETER_SET_DETECT_ACCURACY:
            case ZKLIVEFACE_PARAMETER_SET_DETECT_DISTANCE_TYPE:
            case ZKLIVEFACE_PARAMETER_GLOBAL_LICENSE_FILENAME:
            case ZKLIVEFACE_PARAMETER_STRICT_MODE_ENABLED:
            case ZKLIVEFACE_PARAMETER_TRY_TO_TURN_ON_WIFI_IF_NEEDED:
                // The first len bytes are turned into text with the platform default charset. A
                // minimum eye distance of 40, for example, is passed as the two bytes of "40".
                stringValue = new String(value, 0, len);
                break;
            // License data is Base64-encoded from the whole value array, and len is ignored. If
            // encoding runs out of memory, stringValue stays null and the call returns
            // ERR_INVALID_PARAMCODE.
            case ZKLIVEFACE_PARAMETER_GLOBAL_LICENSE_DATA:
                try {
                    stringValue =
                            Base64.encodeToString(value, Base64.DEFAULT);
                } catch (OutOfMemoryError ignored) {

                }
                break;
            // The verify threshold is parsed and forwarded immediately rather than stored. Text
            // that is not an integer makes Integer.valueOf throw NumberFormatException to the
            // caller.
            case ZKLIVEFACE_PARAMETER_SET_THRESHOLD_IFCAE_VERIFY:
                String scoreStr = new String(value, 0, len);
                int score = Integer.valueOf(scoreStr);
                return setRecognitionConfidence(handle, score);
            default:
                stringValue = null;
                break;
        }

        // Every stored value must be non-empty; an empty result falls through to
        // ERR_INVALID_PARAMCODE just as an unknown code does.
        if (!TextUtils.isEmpty(stringValue)) {
            System.setProperty(key, stringValue);
            return ERR_OK;
        } else {
            return ERR_INVALID_PARAMCODE;
        }
    }

    /**
     * Reads a stored setting back as bytes into value and writes its length into len[0]. Unknown
     * codes return ERR_INVALID_PARAMCODE before any buffer is checked. Unlike the other getters, a
     * buffer that is too small gives ERR_PARAM_GENERIC, not ERR_OVER_MEMORY.
     */
    public static int getParameter(long handle, int code, byte[] value,
                                   int[] len) {
        final String key = "ZKLiveFace.0." + code;
        byte[] ret = null;
        switch (code) {
            case ZKLIVEFACE_PARAMETER_GLOBAL_LICENSE_DATA:
                ret = Base64.decode((byte[])null, (int)Base64.DEFAULT);
                break;
            case ZKLIVEFACE_PARAMETER_GLOBAL_LICENSE_FILENAME:
            case ZKLIVEFACE_PARAMETER_SET_THRESHOLD_IFCAE_VERIFY:
            case ZKLIVEFACE_PARAMETER_SET_MAXFACES:
            case ZKLIVEFACE_PARAMETER_SET_MIN_EYE_DIST:
            case ZKLIVEFACE_PARAMETER_SET_DETECT_OPTION:
            case ZKLIVEFACE_PARAMETER_SET_DETECT_ACCURACY:
            case ZKLIVEFACE_PARAMETER_SET_DETECT_DISTANCE_TYPE:
            case ZKLIVEFACE_PARAMETER_STRICT_MODE_ENABLED:
            case ZKLIVEFACE_PARAMETER_TRY_TO_TURN_ON_WIFI_IF_NEEDED:
                // An unset property is passed to ModelLoader.toBytes as null. When that yields
                // null, the call returns ERR_PARAM_GENERIC.
                ret = ModelLoader.toBytes(System.getProperty(key));
                break;
            default:
                return ERR_INVALID_PARAMCODE;
        }

        if (ret == null) {
            return ERR_PARAM_GENERIC;
        }

        if (!ModelLoader.checkCapacity(value, ret.length)) {
            return ERR_PARAM_GENERIC;
        }
        if (!ModelLoader.checkCapacity(len, 1)) {
            return ERR_PARAM_GENERIC;
        }

        System.arraycopy(ret, 0, value, 0, ret.length);
        len[0] = ret.length;

        return ERR_OK;
    }

    public static int detectFaces(long handle, byte image[], int width,
                                  int height, int detected_count[]) {

        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        if (!ModelLoader.checkCapacity(detected_count, 1)) {
            return ERR_PARAM_GENERIC;
        }

        // The minimum face size passed on is twice the configured eye distance
        int faceMinDistance = 60;
        // An eye distance stored as "40" gives a face minimum of 80, and when nothing is stored
        // the default of 60 is used. Text that is not an integer returns ERR_EYEDISTANCE without
        // running detection.
        final String customDistance =
                System.getProperty("ZKLiveFace.0."
                        + ZKLIVEFACE_PARAMETER_SET_MIN_EYE_DIST);
        if (!TextUtils.isEmpty(customDistance)) {
            try {
                faceMinDistance = Integer.parseInt(customDistance) * 2;
            } catch (NumberFormatException e) {
                return ERR_EYEDISTANCE;
            }
        }

        // The engine's return value is written into detected_count[0] unchanged, and the call
        // reports ERR_OK.
        detected_count[0] =
                sLiveFace.detectFacesFromImage(image, width, height,
                        faceMinDistance);

        return ERR_OK;
    }

    /**
     * Same flow as detectFaces, but for NV21 frame bytes: the minimum size is twice the stored eye
     * distance, or 60 when none is stored.
     */
    public static int detectFacesFromNV21(long handle, byte nv21[],
                                       int width, int height, int[] count) {

        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        if (!ModelLoader.checkCapacity(count, 1)) {
            return ERR_PARAM_GENERIC;
        }

        int distance = 60;
        final String customDistance =
                System.getProperty("ZKLiveFace.0."
                        + ZKLIVEFACE_PARAMETER_SET_MIN_EYE_DIST);
        if (!TextUtils.isEmpty(customDistance)) {
            try {
                distance = Integer.parseInt(customDistance) * 2;
            } catch (NumberFormatException e) {
                return ERR_EYEDISTANCE;
            }
        }
        count[0] = sLiveFace.detectFacesNv21(nv21, width, height, distance);

        return ERR_OK;
    }

    public static int detectFacesFromBitmap(long handle, Bitmap bitmap,
                                  int[] count) {
        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        if (!ModelLoader.checkCapacity(count, 1)) {
            return ERR_PARAM_GENERIC;
        }

        if (bitmap == null) {
            return ERR_PARAM_GENERIC;
        }

        // Try growing face sizes in steps of an eighth of the width until faces are found
        final int width = bitmap.getWidth();
        // The step equals the starting size. For a width of 640, sizes 80, 160 and so on up to 560
        // are tried, and 640 itself is never reached. For widths below 8 the start is clamped to
        // 1, so a width of 7 tries sizes 1 to 6.
        final int start = Math.max(1, width / 8);
        final int step = start;

        int size = start;

        do {
            final int count_in_now_size = sLiveFace.detectFaces(bitmap, size);
            // The first size that finds any face wins, and its count is written to count[0];
            // larger sizes are not tried.
            if (count_in_now_size > 0) {
                count[0] = count_in_now_size;
                return ERR_OK;
            } else {
                size += step;
            }
        } while (size < width);
        return ERR_OK;
    }

    /**
     * Writes into ptr[0] the engine's handle for the face at faceIndex. An index the engine
     * rejects with IllegalArgumentException gives ERR_FACEINDEX. The per-face methods below pass
     * their handle argument straight to the engine and map its IllegalArgumentException to their
     * own codes.
     */
    public static int getFaceContext(long handle, int faceIndex, long[] ptr) {
        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        if (!ModelLoader.checkCapacity(ptr, 1)) {
            return ERR_PARAM_GENERIC;
        }

        try {
            final long faceHandle = sLiveFace.getFaceHandle(faceIndex);

            ptr[0] = faceHandle;

            return ERR_OK;
        } catch (IllegalArgumentException e) {
            return ERR_FACEINDEX;
        }
    }

    private static int setThumbnailParameter(long handle, int thumbnailMaxWidth, int thumbnailMaxHeight,
                                            float keepRatio_w, float keepRatio_h) {
        return ERR_UNSUPPORT;
    }

    /**
     * The engine returns encoded image bytes. They are decoded only to learn the width and height,
     * and image receives the encoded bytes themselves, with size[0] set to their length rather
     * than to a pixel count. The capacity of image is checked only after decoding, so a buffer
     * that is too small still costs one decode.
     */
    public static int getCropImageData(long handle, int[] width, int[] height, int[] size, byte[] image) {
        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        if (!ModelLoader.checkCapacity(size, 1)) {
            return ERR_OVER_MEMORY;
        }
        if (!ModelLoader.checkCapacity(width, 1)) {
            return ERR_OVER_MEMORY;
        }
        if (!ModelLoader.checkCapacity(height, 1)) {
            return ERR_OVER_MEMORY;
        }

        try {
            final byte[] jpegData = sLiveFace.getFaceImage(handle);
            if (jpegData == null) {
                return ERR_OTHER;
            }

            final Bitmap bitmap = ImageDecoder.decode(jpegData);
            if (bitmap == null) {
                return ERR_OTHER;
            }
            if (!ModelLoader.checkCapacity(image, jpegData.length)) {
                return ERR_OVER_MEMORY;
            }

            width[0] = bitmap.getWidth();
            height[0] = bitmap.getHeight();
            size[0] = jpegData.length;
            System.arraycopy(jpegData, 0, image, 0, jpegData.length);

            return ERR_OK;
        } catch (IllegalArgumentException e) {
            return ERR_INVALID_CROP;
        }
    }

    private static int getFaceFeature(long handle, int face_no, int[] x, int[] y, int[] size) {
        return ERR_UNSUPPORT;
    }

    /**
     * The field value, one of the ZKFACE_ICAO constants, selects which attribute the engine
     * returns. That value is written into value[0] unchanged.
     */
    public static int getFaceICaoFeature(long handle, int field, int[] value) {
        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        if (!ModelLoader.checkCapacity(value, 1)) {
            return ERR_OVER_MEMORY;
        }

        try {
            final int feature = sLiveFace.getAttribute(handle, field);
            value[0] = feature;
            return ERR_OK;
        } catch (IllegalArgumentException e) {
            return ERR_INVALID_FACEID;
        }
    }

    /**
     * Writes the engine's liveness value for the face handle into value[0]. A handle the engine
     * rejects gives ERR_INVALID_FACEID.
     */
    public static int getLiveness(long handle, int[] value) {
        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        if (!ModelLoader.checkCapacity(value, 1)) {
            return ERR_OVER_MEMORY;
        }

        try {
            final int feature = sLiveFace.getLiveness(handle);
            value[0] = feature;
            return ERR_OK;
        } catch (IllegalArgumentException e) {
            return ERR_INVALID_FACEID;
        }
    }

    /**
     * The engine must return exactly three floats, read as yaw, pitch and roll in that order. A
     * null or differently sized array records a message and returns ERR_OTHER without writing any
     * outputs.
     */
    public static int getFacePose(long handle, float[] alfYaw,
                                  float[] alfPitch, float[] alfRoll) {
        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        if (!ModelLoader.checkCapacity(alfYaw, 1)) {
            return ERR_OVER_MEMORY;
        }
        if (!ModelLoader.checkCapacity(alfPitch, 1)) {
            return ERR_OVER_MEMORY;
        }
        if (!ModelLoader.checkCapacity(alfRoll, 1)) {
            return ERR_OVER_MEMORY;
        }

        try {
            final float feature[] = sLiveFace.getPose(handle);
            if (feature != null && feature.length == 3) {
                alfYaw[0] = feature[0];
                alfPitch[0] = feature[1];
                alfRoll[0] = feature[2];
                return ERR_OK;
            } else {
                sLastErrorMsg.put(0L, "Failed to get the face pose");
                return ERR_OTHER;
            }
        } catch (IllegalArgumentException e) {
            return ERR_INVALID_FACEID;
        }
    }

    /**
     * Copies the engine's template bytes for the face into digest and their length into
     * digest_size[0]. A digest array shorter than the template gives ERR_OVER_MAX_TEMPALATE_LEN,
     * and a null template gives ERR_OTHER.
     */
    public static int extractTemplate(long handle, byte[] digest, int digest_size[], int[] age) {
        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        if (!ModelLoader.checkCapacity(digest_size, 1)) {
            return ERR_OVER_MEMORY;
        }

        try {
            final byte[] feature = sLiveFace.getFeature(handle);

            if (feature == null) {
                return ERR_OTHER;
            }

            if (!ModelLoader.checkCapacity(digest, feature.length)) {
                return ERR_OVER_MAX_TEMPALATE_LEN;
            }

            System.arraycopy(feature, 0, digest, 0, feature.length);
            digest_size[0] = feature.length;

            return ERR_OK;
        } catch (IllegalArgumentException e) {
            return ERR_INVALID_FACEID;
        }
    }

    /**
     * Expands the face rectangle into four corner points, starting top-left and going clockwise,
     * as x,y pairs. quadrangle must hold at least 8 ints. For example, Rect(10, 20, 110, 140)
     * becomes 10,20, 110,20, 110,140, 10,140.
     */
    public static int getFaceRect(long handle, int[] quadrangle,
                                  int quadrangle_len) {
        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        if (!ModelLoader.checkCapacity(quadrangle, 8)) {
            return ERR_OVER_MEMORY;
        }

        try {
            final Rect faceRect = sLiveFace.getFaceRect(handle);

            if (faceRect == null) {
                return ERR_OTHER;
            }

            quadrangle[0] = faceRect.left;
            quadrangle[1] = faceRect.top;
            quadrangle[2] = faceRect.right;
            quadrangle[3] = faceRect.top;
            quadrangle[4] = faceRect.right;
            quadrangle[5] = faceRect.bottom;
            quadrangle[6] = faceRect.left;
            quadrangle[7] = faceRect.bottom;

            return ERR_OK;
        } catch (IllegalArgumentException e) {
            return ERR_INVALID_FACEID;
        }
    }

    /**
     * Asks the engine to release the face behind handle. A handle the engine rejects gives
     * ERR_INVALID_FACEID.
     */
    public static int closeFaceContext(long handle) {
        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        try {
            sLiveFace.releaseFace(handle);
            return ERR_OK;
        } catch (IllegalArgumentException e) {
            return ERR_INVALID_FACEID;
        }
    }

    /**
     * Both templates go to the engine without any checks here, and its comparison score is written
     * into score[0] unchanged.
     */
    public static int verify(long handle, byte caller_tpl[], byte callee_tpl[],
                             int[] score) {

        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        if (!ModelLoader.checkCapacity(score, 1)) {
            return ERR_OVER_MEMORY;
        }

        score[0] = sLiveFace.compareFeatures(caller_tpl, callee_tpl);

        return ERR_OK;
    }

    private static int dbInitExt(long handle, long[] db_handle) {
        return ERR_UNSUPPORT;
    }

    private static int dbFreeExt(long db_handle) {
        return ERR_UNSUPPORT;
    }


    /**
     * Registers a template under id in the engine's face group. A null id gives
     * ERR_INVALID_FACEID, and a null or empty digest gives ERR_TEMPLATE_LEN. If the engine
     * refuses, the call records "Db add failed" and returns ERR_OTHER.
     */
    public static int dbAdd(long handle, String id, byte[] digest) {
        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        if (id == null) {
            return ERR_INVALID_FACEID;
        }

        if (digest == null || digest.length <= 0) {
            return ERR_TEMPLATE_LEN;
        }

        final boolean success = sLiveFace.registerFace(id, digest);
        if (!success) {
            sLastErrorMsg.put(0L, "Db add failed");
            return ERR_OTHER;
        }

        return ERR_OK;
    }

    private static int dbAddExt(long db_handle, String id, byte[] digest) {
        return ERR_UNSUPPORT;
    }


    /**
     * Removes the template stored under id. A null id gives ERR_INVALID_FACEID, and an engine
     * refusal records a message and returns ERR_OTHER.
     */
    public static int dbDel(long handle, String id) {
        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        if (id == null) {
            return ERR_INVALID_FACEID;
        }

        final boolean success = sLiveFace.removeFace(id);

        if (!success) {
            sLastErrorMsg.put(0L, "Db del failed");
            return ERR_OTHER;
        }

        return ERR_OK;
    }

    private static int dbDelExt(long db_handle, String id) {
        return ERR_UNSUPPORT;
    }


    /**
     * Empties the engine's whole face group. A refusal records a message and returns ERR_OTHER.
     */
    public static int dbClear(long handle) {
        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        final boolean success = sLiveFace.clearFaceGroup();

        if (!success) {
            sLastErrorMsg.put(0L, "Db clear failed");
            return ERR_OTHER;
        }

        return ERR_OK;
    }

    /**
     * Writes the number of templates in the engine's face group into count[0].
     */
    public static int dbCount(long handle, int[] count) {
        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        if (!ModelLoader.checkCapacity(count, 1)) {
            return ERR_OVER_MEMORY;
        }

        count[0] = sLiveFace.getFaceGroupCount();

        return ERR_OK;
    }

    private static int dbCountExt(long db_handle, int[] count) {
        return ERR_UNSUPPORT;
    }

    /**
     * Searches the face group for templates that match digest. On entry, scores_len[0] gives how
     * many scores fit. On return, it holds the number of results written: the smaller of the match
     * count and that capacity. With 5 matches and capacity 3, for example, the first 3 ids fill
     * faceids as "a\tb\tc" and scores[0..2] receive their scores.
     */
    public static int dbIdentify(long handle, byte digest[], byte faceids[],
                                    int[] scores, int scores_len[],
                                    int threshold, int max_count) {

        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }

        // digest must be at least 8192 bytes long, or the call returns ERR_OVER_MEMORY.
        if (!ModelLoader.checkCapacity(digest, 8192)) {
            return ERR_OVER_MEMORY;
        }
        if (!ModelLoader.checkCapacity(faceids, 1)) {
            return ERR_OVER_MEMORY;
        }
        if (!ModelLoader.checkCapacity(scores_len, 1)) {
            return ERR_OVER_MEMORY;
        }

        // scores must hold as many ints as scores_len[0] announces; otherwise the message "Illegal
        // score length" is recorded and ERR_OVER_MAX_FACEID is returned.
        if (!ModelLoader.checkCapacity(scores, scores_len[0])) {
            System.out.println("3");
            sLastErrorMsg.put(0L, "Illegal score length");
            return ERR_OVER_MAX_FACEID;
        }

        final FaceMatch matcher[] =
                sLiveFace.identify(digest, threshold, max_count);

        if (matcher == null || matcher.length < 0) {
            sLastErrorMsg.put(0L, "Identify failed");
            return ERR_IDENTIFY_FAIL;
        }

        int resultsOfCount = matcher.length;
        if (resultsOfCount > scores_len[0]) {
            resultsOfCount = scores_len[0];
        }

        scores_len[0] = resultsOfCount;

        // Matched ids are returned tab-separated
        final StringBuilder ids = new StringBuilder();
        // Results are taken in the order the engine returned them, and each score index lines up
        // with the position of its id in the tab-separated list.
        for (int i = 0; i < resultsOfCount; i++) {
            if (ids.length() > 0) {
                ids.append("\t");
            }
            final FaceMatch cur = matcher[i];
            ids.append(cur.getId());
            scores[i] = cur.getScore();
        }

        // The ids are encoded with the platform default charset. If the bytes do not fit in
        // faceids, ERR_OVER_FACEIDCAPACITY is returned even though scores and scores_len[0] have
        // already been written.
        final byte[] facesBytes = ids.toString().getBytes();
        if (facesBytes.length > faceids.length) {
            sLastErrorMsg.put(0L, "The face ids is overflow");
            return ERR_OVER_FACEIDCAPACITY;
        }

        // Only the id bytes are written; anything in faceids past their length keeps its earlier
        // contents.
        System.arraycopy(facesBytes, 0, faceids, 0, facesBytes.length);

        return ERR_OK;
    }

    private static int dbIdentifyExt(long fd_handle, byte[] digest, byte[] faceids, int[] scores, int scores_len[],
                                     int threshold, int dstCount) {
        return ERR_UNSUPPORT;
    }

    private static int dbVerifyByIDExt(long fd_handle, String face_id, byte[] digest, int score[]) {
        return ERR_UNSUPPORT;
    }

    private static int dbVerifyByID(long handle, String face_id, byte[] digest, int score[]) {
        return ERR_UNSUPPORT;
    }

    private static String getDefaultLicensePath() {
        return LicenseStorage.LICENSE_FILE;
    }

    /**
     * Releases the shared engine, which invalidates every handle at once, and afterwards
     * engine-backed calls return ERR_INVALID_HANDLE until the next init. Both license parameters
     * are left in place so a later init can authorize again without them being set anew. Strict
     * mode is cleared, so the next init picks SdkFaceEngine unless strict mode is set again.
     */
    public static int terminate(long handle) {
        if (sLiveFace == null) {
            return ERR_INVALID_HANDLE;
        }
        System.clearProperty("ZKLiveFace.0."
                + ZKLIVEFACE_PARAMETER_SET_MIN_EYE_DIST);
        System.clearProperty("ZKLiveFace.0."
                + ZKLIVEFACE_PARAMETER_SET_MAXFACES);
        System.clearProperty("ZKLiveFace.0."
                + ZKLIVEFACE_PARAMETER_SET_THRESHOLD_IFCAE_VERIFY);
        System.clearProperty("ZKLiveFace.0."
                + ZKLIVEFACE_PARAMETER_SET_DETECT_OPTION);
        System.clearProperty("ZKLiveFace.0."
                + ZKLIVEFACE_PARAMETER_SET_DETECT_ACCURACY);
        System.clearProperty("ZKLiveFace.0."
                + ZKLIVEFACE_PARAMETER_SET_DETECT_DISTANCE_TYPE);
        System.clearProperty("ZKLiveFace.0."
                + ZKLIVEFACE_PARAMETER_STRICT_MODE_ENABLED);
        System.clearProperty("ZKLiveFace.0."
                + ZKLIVEFACE_PARAMETER_TRY_TO_TURN_ON_WIFI_IF_NEEDED);

        // Only the message stored under this handle is removed; messages under key 0L survive
        // unless the handle passed is 0.
        sLastErrorMsg.remove(handle);
        if (sLiveFace != null) {
            sLiveFace.release();
            sLiveFace = null;
        }
        return ERR_OK;
    }
}
