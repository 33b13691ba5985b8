/* Stand-in for the H.264 encoder natives of com.norvedex.h264coder.H264Encoder: hands each frame
 * to libx264 as NV12 (YUV420sp, U before V, the order Face_Activity.YUV420spCut writes) and
 * returns the Annex B bytes it makes. One encoder at a time, as the Java side keeps no handle. */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <x264.h>

static x264_t *enc;
static x264_picture_t pic;
static int w, h;

JNIEXPORT jlong JNICALL Java_com_norvedex_h264coder_H264Encoder_InitEncoder(JNIEnv *env, jobject thiz, jint width, jint height)
{
    x264_param_t p;
    if (enc) x264_encoder_close(enc);
    x264_param_default_preset(&p, "ultrafast", "zerolatency");
    p.i_width = w = width;
    p.i_height = h = height;
    p.i_csp = X264_CSP_I420;
    p.i_log_level = X264_LOG_WARNING;
    p.i_fps_num = 15;
    p.i_fps_den = 1;
    p.i_keyint_max = 30;
    p.b_repeat_headers = 1;
    p.b_annexb = 1;
    x264_param_apply_profile(&p, "baseline");
    enc = x264_encoder_open(&p);
    x264_picture_init(&pic);
    pic.img.i_csp = X264_CSP_NV12;
    pic.img.i_plane = 2;
    pic.img.i_stride[0] = pic.img.i_stride[1] = width;
    pic.i_pts = 0;
    return (jlong)(intptr_t)enc;
}

JNIEXPORT jint JNICALL Java_com_norvedex_h264coder_H264Encoder_UnInitEncoder(JNIEnv *env, jobject thiz)
{
    if (enc) x264_encoder_close(enc);
    enc = NULL;
    return 0;
}

/* Encodes one frame of in; returns the byte count written to out, 0 when x264 gave nothing for
 * this frame, -1 when the output would pass outsize. type is not read: frames come as NV12. */
JNIEXPORT jint JNICALL Java_com_norvedex_h264coder_H264Encoder_Encode(JNIEnv *env, jobject thiz, jint type,
        jbyteArray in, jint insize, jbyteArray out, jint outsize)
{
    x264_nal_t *nal;
    x264_picture_t pout;
    int n, i, len = 0;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    pic.img.plane[0] = (uint8_t *)src;
    pic.img.plane[1] = (uint8_t *)src + w * h;
    pic.i_pts++;
    if (x264_encoder_encode(enc, &nal, &n, &pic, &pout) < 0) n = 0;
    for (i = 0; i < n; i++) len += nal[i].i_payload;
    /* x264 keeps the payloads of one frame one after another in memory */
    if (len > outsize) len = -1;
    else if (len > 0) (*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *)nal[0].p_payload);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    return len;
}
