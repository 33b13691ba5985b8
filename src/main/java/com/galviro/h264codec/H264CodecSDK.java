/*
 * Wraps a native media library behind JNI and relays its output back to Java. The static block
 * loads the native libraries once, and the native methods give Java entry points for video and
 * audio encoding and decoding, Speex coding and YUV420sp cropping and rotation. Native code
 * reports results by calling the *_JavaCB methods, which H264SDK_RegEvents registers by event
 * code, method name and JNI descriptor. Each callback packs its arguments into a Bundle tagged
 * with an EVENT code and posts it to the static MainHandler. On its Looper thread, that handler
 * unpacks the Bundle into the matching H264CodecEvent method, and it drops any message that
 * arrives while no listener is set.
 */
package com.galviro.h264codec;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class H264CodecSDK {

    /**
     * Event codes shared by registration, the JavaCB producers and MainHandler's dispatch. The
     * handler picks a branch by equality, so each value must stay distinct. They are instance
     * fields, so the inner handler reads them through its enclosing instance.
     */
    public final int CB_EVENT_H264OUTPUT = 0;
    public final int CB_EVENT_AACOUTPUT = 1;
    public final int CB_EVENT_RGB24DISPLAY = 2;
    public final int CB_EVENT_PCMPLAY = 3;

    // main handler, created by the latest instance
    static MainHandler mHandler;

    // event
    H264CodecEvent h264Event = null;

    /**
     * Runs once when the class is first loaded, before any native method here can be bound. The
     * dependency libraries are loaded before H264Codec so they are already in the process when it
     * loads. A missing library throws UnsatisfiedLinkError here and fails class initialization.
     */
    static
    {
        System.loadLibrary("avutil");
        System.loadLibrary("swscale");
        System.loadLibrary("avcodec");
        System.loadLibrary("avfilter");
        System.loadLibrary("avformat");
        System.loadLibrary("speex");

        System.loadLibrary("SDL2");

        System.loadLibrary("H264Codec");
    }

    /**
     * Replaces the class-wide handler on every construction. Callbacks from any instance then post
     * to the newest handler, which dispatches through the newest instance's h264Event. The
     * no-argument Handler binds to the calling thread's Looper and throws if that thread has none,
     * so construct this on a Looper thread such as the UI thread.
     */
    public H264CodecSDK()
    {
        mHandler = new MainHandler();
    }


    // H264
    public native boolean H264Init();
    /**
     * H264SDK_RegEvents passes an event code, the Java callback's method name and that method's
     * JNI type descriptor here.
     */
    public native boolean H264RegEvent(int eventID, String eventName, String eventParam);
    public native boolean H264VideoOpenEncoder(int width, int height, int fps, int bitrate, int gop, int minQv, int maxQv);
    public native boolean H264VideoCloseEncoder();
    public native boolean H264VideoEncodeRGB(byte[] buf, int length, int outFrameType, int outReject);
    public native boolean H264VideoOpenDecoder(int width, int height);
    public native boolean H264VideoCloseDecoder();
    public native boolean H264VideoDecodeToRgbFrame(byte[] buf, int length);
    public native boolean H264VideoDecodeToYuvFrame(byte[] buf, int length);
    public native void H264Uinit();

    // AAC
    public native boolean H264AudioOpenEncoder(int sampleRate, int sampleBit, int channelNum);
    public native boolean H264AudioCloseEncoder();
    public native boolean H264AudioEncode(byte[] inBuf, int inSize);
    public native boolean H264AudioOpenDecoder(int sampleRate, int sampleBit, int channelNum);
    public native boolean H264AudioCloseDecoder();
    public native boolean H264AudioDecode(byte[] inBuf, int inSize);

    // X264
    public native boolean X264CompressBegin(int width, int height, int fps, int biteRate, int gopSize);
    public native int X264CompressBuffer(int in_yuvType, byte[] in_yuvBuf, int in_yuvSize, int out_nalType, byte[] out_nalBuf, int out_nalSize);
    public native boolean X264CompressEnd();

    // AAC
    public native boolean AACCompressBegin(int sampleRate, int sampleBit, int channelNum);
    public native int AACCompressBuffer(byte[] in_pcmBuf, int in_pcmSize, byte[] out_aacBuf, int out_aacSize);
    public native boolean AACCompressEnd();

    // Speex
	public native boolean SpeexOpen(int encId, int quality, boolean usePWB, boolean useVAD, boolean useDTX);
	public native boolean SpeexClose();
	public native int SpeexGetEncFrameSize();
	public native int SpeexGetDecFrameSize();
	public native int SpeexEncode(byte[] in_DataTmpBuf, int in_pcmSize, byte[] outDataTmpBuf, int out_spxSize);
	public native int SpeexDecode(byte[] in_DataTmpBuf, int in_spxSize, byte[] outDataTmpBuf, int out_pcmSize);

	// YUV
	public native boolean YUV420spCut(byte[] yuvData, int src_width, int src_height, byte[] outDataTmpBuf, int cut_offset_x, int cut_offset_y, int cut_width, int cut_height, int dst_width, int dst_height, int crop_color);
	public native void YUV420spRotate90(byte[] yuvSrc, byte[] yuvDst, int width, int height);
	public native void YUV420spRotateNegative90(byte[] yuvSrc, byte[] yuvDst, int width, int height);

	/**
	 * Inner, non-static class, so it can read h264Event and the event codes of the enclosing
	 * instance. Messages are handled on the thread of the Looper it is bound to.
	 */
	class MainHandler extends Handler {
		public MainHandler() {
			super();
		}

		public MainHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Messages that arrive while no listener is set are discarded, not kept for later.
			if (h264Event == null)
				return;

			Bundle bundle = msg.getData();
			// A Bundle without an EVENT key reads as 0, which equals CB_EVENT_H264OUTPUT, so such
			// a message would take the first branch with null and zero values.
			int msgType = bundle.getInt("EVENT");
			if (msgType == CB_EVENT_H264OUTPUT) {

				byte[] buf = bundle.getByteArray("BUF");
				int size = bundle.getInt("SIZE");
				int keyFrame = bundle.getInt("KEYFRAME");
				int pictype = bundle.getInt("PICTYPE");
				h264Event.OnH264OutputEvent(buf, size, keyFrame, pictype);
			} 
			else if (msgType == CB_EVENT_AACOUTPUT) {

				byte[] buf = bundle.getByteArray("BUF");
				int size = bundle.getInt("SIZE");
				h264Event.OnAACOutputEvent(buf, size);
			} 
			else if (msgType == CB_EVENT_RGB24DISPLAY) {

				byte[] buf = bundle.getByteArray("BUF");
				int size = bundle.getInt("SIZE");
				int width = bundle.getInt("WIDTH");
				int height = bundle.getInt("HEIGHT");
				h264Event.OnRGB24DisplayEvent(buf, size, width, height);
			}
			else if (msgType == CB_EVENT_PCMPLAY) {

				byte[] buf = bundle.getByteArray("BUF");
				int size = bundle.getInt("SIZE");
				h264Event.OnPCMPlayEvent(buf, size);
			}
		}
	}

    // native event callback to java
    public void OnH264OutputEvent_JavaCB(byte[] buf, int size, int keyFrame, int pictype)
    {
        // Runs on whatever thread native code calls from. Packing the arguments into a Bundle and
        // posting it means the listener runs on the handler's thread instead. The keys written
        // here must match those read in handleMessage.
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_H264OUTPUT);
        bundle.putByteArray("BUF", buf);
        bundle.putInt("SIZE", size);
        bundle.putInt("KEYFRAME", keyFrame);
        bundle.putInt("PICTYPE", pictype);
        msg.setData(bundle);

        // sendMessage only enqueues, so native code resumes before the listener sees this output.
        mHandler.sendMessage(msg);
    }

    // native event callback to java
    public void OnAACOutputEvent_JavaCB(byte[] buf, int size)
    {
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_AACOUTPUT);
        bundle.putByteArray("BUF", buf);
        bundle.putInt("SIZE", size);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    // native event callback to java
    public void OnRGB24DisplayEvent_JavaCB(byte[] buf, int size, int width, int height)
    {
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_RGB24DISPLAY);
        bundle.putByteArray("BUF", buf);
        bundle.putInt("SIZE", size);
        bundle.putInt("WIDTH", width);
        bundle.putInt("HEIGHT", height);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    // native event callback to java
    public void OnPCMPlayEvent_JavaCB(byte[] buf, int size)
    {
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_PCMPLAY);
        bundle.putByteArray("BUF", buf);
        bundle.putInt("SIZE", size);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    /**
     * Sets the listener first, then tells native code which Java method to call for each event
     * code. Descriptors use JNI syntax: "([BIII)V" means (byte[], int, int, int) returning void,
     * which matches OnH264OutputEvent_JavaCB. If a callback's parameters change, its descriptor
     * here must change with it.
     */
    public void H264SDK_RegEvents(H264CodecEvent event)
	{
        h264Event = event;

        H264RegEvent(CB_EVENT_H264OUTPUT, "OnH264OutputEvent_JavaCB", "([BIII)V");
        H264RegEvent(CB_EVENT_AACOUTPUT, "OnAACOutputEvent_JavaCB", "([BI)V");
        H264RegEvent(CB_EVENT_RGB24DISPLAY, "OnRGB24DisplayEvent_JavaCB", "([BIII)V");
        H264RegEvent(CB_EVENT_PCMPLAY, "OnPCMPlayEvent_JavaCB", "([BI)V");
    }

    /**
     * Swaps only the listener. The native registrations made by an earlier H264SDK_RegEvents stay
     * in place, and the handler reads the new value on its next message.
     */
    public void H264SDK_SetEvents(H264CodecEvent event)
    {
        h264Event = event;
    }



}
