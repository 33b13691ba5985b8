/*
 * Wraps a native H.264 decoder for Android behind the Coder interface. OpenCoder starts the native
 * decoder, StartCodec passes one buffer of encoded data per call, and CloseCoder releases it. Each
 * StartCodec call times the native DecoderNal call, logs that time and returns the byte count it
 * writes into out.
 */
package com.norvedex.h264coder;

import android.util.Log;
import android.view.Surface;

public class H264Decoder extends Coder {

	private native long InitDecoder();// 初始化解码器
	private native int UninitDecoder();// 释放解码器
	private native int DecoderNal(byte[] in, int insize, byte[] out);
	public native void setSurface(Surface surface);
	public native int GetH264Width();
	public native int GetH264Height();

	public H264Decoder()
	{
	}

	/**
	 * 获取是编码器还是解码器
	 * @return 1:编码器   2:解码器
	 */
	@Override
	public int CoderType()
	{
		// 2 marks a decoder here, as the Javadoc gives 1 for an encoder.
		return 2;
	}
	
	/**
	 * 初始化解码器
	 */
        @Override
	public long OpenCoder(){
		Log.v("coderlog","OpenDecoder...");
		return InitDecoder();
	}

	/**
	 * 释放解码器
	 */
        @Override
        public int CloseCoder(){
		Log.v("coderlog","CloseDecoder...");
		return UninitDecoder();
	}

	/**
	 * 编解码
	 * @param: in 输入编码数据
	 * @param: insize 输入数据长度
	 * @param: out 输出解码数据
	 * @return 输出数据长度
	 */
        @Override
	public int StartCodec(byte[] in, int insize, byte[] out)
	{
		long time1 = System.currentTimeMillis();
		// The native call fills out, and its return value is passed back as the decoded length.
		int  insize1 = DecoderNal(in, insize, out);
		long time2 = System.currentTimeMillis();
		long timeb = time2 - time1;
		Log.v("coderlog", "Decoder [use time]:" + timeb);
		Log.v("coderlog", "Decoder buffer length is "+ insize1);
		return insize1;
	}
}
