package com.galviro.h264codec;

/**
 * Listener of the H264Codec events; H264CodecSDK.MainHandler calls these on its Looper.
 */
public interface H264CodecEvent {
    void OnH264OutputEvent(byte[] buf, int size, int keyFrame, int picType);
    void OnAACOutputEvent(byte[] buf, int size);
    void OnRGB24DisplayEvent(byte[] buf, int size, int width, int height);
    void OnPCMPlayEvent(byte[] buf, int size);
}
