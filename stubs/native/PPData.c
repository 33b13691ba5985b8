/* Stand-in for libPPData (com.galviro.ppdata.PPDataSDK): a P2P cloud where every call succeeds,
 * login and user list are answered through the Java callbacks registered by RegEvent and no
 * operator joins by itself. What the far end would receive goes to the file named by the system
 * property "ppdata.log" when it is set (else nowhere): per call a tag byte ('L' login, 'D' data,
 * 'O' logout), an int (login: its type; data: the channel), an int length and the bytes (login:
 * "account|password|person"), ints in the machine's (little-endian) order. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define CB_EVENT_LOGIN 2
#define CB_EVENT_LISTUSER 3

static char cb_name[15][64], cb_sig[15][128];

/* Calls the Java method registered for event ev on thiz; nothing when none is registered. */
static jmethodID cb(JNIEnv *env, jobject thiz, int ev)
{
    if (!cb_name[ev][0]) return NULL;
    return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), cb_name[ev], cb_sig[ev]);
}

static void log_rec(JNIEnv *env, char tag, jint n, const void *b, jint len)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring p = (*env)->CallStaticObjectMethod(env, sys, gp, (*env)->NewStringUTF(env, "ppdata.log"));
    if (!p) return;
    const char *f = (*env)->GetStringUTFChars(env, p, NULL);
    FILE *o = fopen(f, "ab");
    if (o) {
        fputc(tag, o);
        fwrite(&n, 4, 1, o);
        fwrite(&len, 4, 1, o);
        fwrite(b, 1, len, o);
        fclose(o);
    }
    (*env)->ReleaseStringUTFChars(env, p, f);
}

JNIEXPORT jboolean JNICALL Java_com_galviro_ppdata_PPDataSDK_RegSDK(JNIEnv *env, jobject thiz, jstring type, jstring key)
{ return JNI_TRUE; }

JNIEXPORT jboolean JNICALL Java_com_galviro_ppdata_PPDataSDK_RegEvent(JNIEnv *env, jobject thiz, jint ev, jstring name, jstring sig)
{
    const char *n = (*env)->GetStringUTFChars(env, name, NULL), *s = (*env)->GetStringUTFChars(env, sig, NULL);
    strncpy(cb_name[ev], n, sizeof cb_name[ev] - 1);
    strncpy(cb_sig[ev], s, sizeof cb_sig[ev] - 1);
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, sig, s);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_galviro_ppdata_PPDataSDK_Initialize(JNIEnv *env, jobject thiz, jstring ip, jstring port)
{ return JNI_TRUE; }

JNIEXPORT jboolean JNICALL Java_com_galviro_ppdata_PPDataSDK_Uninitialize(JNIEnv *env, jobject thiz)
{ return JNI_TRUE; }

/* Login succeeds (result 0, no extra data), reported on the calling thread. */
JNIEXPORT jboolean JNICALL Java_com_galviro_ppdata_PPDataSDK_Login(JNIEnv *env, jobject thiz, jstring server, jint appId,
        jstring user, jstring pass, jstring authorize, jstring mac, jint devType, jbyteArray data, jint size)
{
    char rec[512];
    const char *u = (*env)->GetStringUTFChars(env, user, NULL), *pw = (*env)->GetStringUTFChars(env, pass, NULL),
            *id = (*env)->GetStringUTFChars(env, authorize, NULL);
    snprintf(rec, sizeof rec, "%s|%s|%s", u, pw, id);
    (*env)->ReleaseStringUTFChars(env, user, u);
    (*env)->ReleaseStringUTFChars(env, pass, pw);
    (*env)->ReleaseStringUTFChars(env, authorize, id);
    log_rec(env, 'L', size, rec, strlen(rec));
    jmethodID m = cb(env, thiz, CB_EVENT_LOGIN);
    if (m) (*env)->CallVoidMethod(env, thiz, m, 0, (*env)->NewByteArray(env, 0), 0);
    return JNI_TRUE;
}

/* The list of users online: nobody but this client. */
JNIEXPORT jboolean JNICALL Java_com_galviro_ppdata_PPDataSDK_GetUserList(JNIEnv *env, jobject thiz, jint item)
{
    jmethodID m = cb(env, thiz, CB_EVENT_LISTUSER);
    if (m) (*env)->CallVoidMethod(env, thiz, m, 0, (*env)->NewByteArray(env, 0),
            (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL));
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_galviro_ppdata_PPDataSDK_Logout(JNIEnv *env, jobject thiz)
{
    log_rec(env, 'O', 0, "", 0);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_galviro_ppdata_PPDataSDK_P2PUdpDisconnect(JNIEnv *env, jobject thiz, jint idx)
{ return JNI_TRUE; }

JNIEXPORT jboolean JNICALL Java_com_galviro_ppdata_PPDataSDK_P2PUdpData(JNIEnv *env, jobject thiz, jint idx, jint sn,
        jbyteArray data, jint size, jboolean pack, jboolean resend)
{
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    log_rec(env, 'D', sn, b, size);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return JNI_TRUE;
}
