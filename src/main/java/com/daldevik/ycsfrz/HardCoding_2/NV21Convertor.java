package com.daldevik.ycsfrz.HardCoding_2;

import java.nio.ByteBuffer;

/**
 * 把摄像头的 NV21(Y 后接 VU 交错)转为编码器的输入格式: planar 为 I420(Y、U、V 三个平面),
 * 否则为 NV12(Y 后接 UV 交错)。
 */
public class NV21Convertor {
    private int mYSize;
    private boolean mPlanar;
    private byte[] mBuffer;

    public NV21Convertor(int width, int height, boolean planar) {
        mYSize = width * height;
        mPlanar = planar;
        mBuffer = new byte[mYSize * 3 / 2];
    }

    /**
     * 写入 out 的当前位置, 写完后 out.position() 前进一帧的长度(w*h*3/2)。
     */
    public void convert(byte[] nv21, ByteBuffer out) {
        int q = mYSize / 4;
        System.arraycopy(nv21, 0, mBuffer, 0, mYSize);
        for (int i = 0; i < q; i++) {
            byte v = nv21[mYSize + 2 * i], u = nv21[mYSize + 2 * i + 1];
            if (mPlanar) {
                mBuffer[mYSize + i] = u;
                mBuffer[mYSize + q + i] = v;
            } else {
                mBuffer[mYSize + 2 * i] = u;
                mBuffer[mYSize + 2 * i + 1] = v;
            }
        }
        out.put(mBuffer);
    }
}
