/*
 * Wraps a native H.264 encoder for Android behind the Coder interface. The stored width and height
 * (320x240 by default) feed the no-argument OpenCoder and also set the output size given to every
 * Encode call. The native setters tune bitrate, frame rate, profile, keyframe interval, QP and
 * rate control. StartCodec times and logs each native encode and returns the encoded length.
 */
package com.norvedex.h264coder;

import android.util.Log;

public class H264Encoder extends Coder{
	
	private native long InitEncoder(int width, int height);// 初始化编码器
	private native int UnInitEncoder();// 释放编码器
	private native int Encode(int type, byte[] in, int insize, byte[] out, int outsize);

	public static final int BASELINE = 0;
	public static final int MAIN = 1;
	public static final int HIGH = 2;

	public static final int X264_RC_CQP = 0;
	public static final int X264_RC_CRF = 1;
	public static final int X264_RC_ABR = 2;

	private int mWidth = 320;
	private int mHeight = 240;
	private String TAG = "coderlog : Encoder";
	
	public H264Encoder()
	{
	}
	
	public H264Encoder(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}
	
	/**
	 * This only changes the stored fields, so the native encoder keeps its old size until
	 * OpenCoder runs again, while StartCodec's output size changes on its next call.
	 */
	public void setResolution(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}

	/**
	 * 获取是编码器还是解码器
	 * @return 1:编码器   2:解码器
	 */
	@Override
	public int CoderType()
	{
		return 1;
	}
	
	/**
	 * 初始化编码器，参数见所需的reslution
	 * @param: width:图像宽度
	 * @param: height:图像高度
	 */
        public long OpenCoder(int width,int height)
	{
		return InitEncoder(width,height);
	}

        @Override
        public long OpenCoder(){
		return InitEncoder(mWidth,mHeight);
	}

	/**
	 * 释放编码器
	 */
        @Override
	public int CloseCoder()
	{
		return UnInitEncoder();
	}

	/**
	 * 编解码
	 * @param: in 输入图像原始数据
	 * @param: insize 输入图像长度
	 * @param: out 输出图像编码数据
	 * @return 输出图像长度
	 */
        @Override
	public int StartCodec(byte[] in, int insize, byte[] out)
	{
		long time1 = System.currentTimeMillis();
		// The outsize passed is mWidth*mHeight, so a 320x240 encoder passes 76800, and the 1 is
		// passed as type on every call.
		int insize1 = Encode(1, in, insize, out, mWidth*mHeight);
		long time2 = System.currentTimeMillis();
		long timeb = time2 - time1;
		Log.v("coderlog", "Encoder [use time]:" + timeb);
		Log.v("coderlog", "Encoder buffer length is "+ insize1);
		return insize1;
	}

	public native void SetBitrate(int newbitrate);
	public native void SetFps(int newfps);
	public native void SetProfile(int newprofile);
	public native void SetKeyIntMax(int newkeyintmax);
	public native void SetKeyIntMin(int newkeyintmin);
	public native void SetQpMax(int newqpmax);
	public native void SetQpMin(int newqpmin);
	public native void SetQpStep(int newqpstep);
	public native void SetRcMethod(int newrcmethod);
}
