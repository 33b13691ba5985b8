package com.norvedex.h264coder;

/**
 * 编解码器基类: 加载 H.264 本地库 (libh264coder.so), 子类实现打开、关闭和编解码.
 */
public abstract class Coder {
	static {
		System.loadLibrary("h264coder");
	}

	/** @return 1:编码器   2:解码器 */
	public abstract int CoderType();

	/** 打开编解码器, 返回本地句柄 (0 为失败) */
	public abstract long OpenCoder();

	/** 关闭编解码器 */
	public abstract int CloseCoder();

	/** 编解码 in 的前 insize 字节, 结果写入 out, 返回输出长度 */
	public abstract int StartCodec(byte[] in, int insize, byte[] out);
}
