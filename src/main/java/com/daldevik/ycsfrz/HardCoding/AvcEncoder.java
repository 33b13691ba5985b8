package com.daldevik.ycsfrz.HardCoding;

import com.daldevik.ycsfrz.HardCoding_2.Encoder;

/**
 * H.264 硬编码器: 即 HardCoding_2.Encoder, 构造时按宽、高、帧率、码率初始化 MediaCodec。
 * 找不到可用的硬件编码器时抛出异常(调用方捕获 Exception)。
 */
public class AvcEncoder extends Encoder {
    public AvcEncoder(int width, int height, int framerate, int bitrate) {
        initMediaCodec(width, height, framerate, bitrate);
    }
}
