package com.daldevik.ycsfrz.HardCoding_2;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * 选出本机的 H.264 硬件编码器: 第一个接受 NV12 或 I420 输入的 "video/avc" 编码器,
 * 并给出与其颜色格式相符的 NV21Convertor。
 */
public class EncoderDebugger {
    private String mEncoderName;
    private int mEncoderColorFormat;
    private NV21Convertor mConvertor;

    /**
     * 没有可用的编码器时抛出 IllegalStateException。
     */
    @SuppressWarnings("deprecation")
    public static EncoderDebugger debug(Context context, int width, int height) {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase("video/avc")) {
                    continue;
                }
                for (int f : info.getCapabilitiesForType(type).colorFormats) {
                    if (f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                            || f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                        EncoderDebugger d = new EncoderDebugger();
                        d.mEncoderName = info.getName();
                        d.mEncoderColorFormat = f;
                        d.mConvertor = new NV21Convertor(width, height, f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                        return d;
                    }
                }
            }
        }
        throw new IllegalStateException("没有可用的H.264硬件编码器");
    }

    public NV21Convertor getNV21Convertor() {
        return mConvertor;
    }

    public String getEncoderName() {
        return mEncoderName;
    }

    public int getEncoderColorFormat() {
        return mEncoderColorFormat;
    }
}
