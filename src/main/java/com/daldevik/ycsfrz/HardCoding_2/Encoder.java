/*
 * Wraps an Android MediaCodec H.264 encoder that turns NV21 camera frames into encoded packets.
 * initMediaCodec must run first: it takes the encoder name, color format and NV21 convertor from
 * EncoderDebugger and starts the codec. close stops and releases it. get_coding converts each
 * frame through the chosen convertor, while offerEncoder converts it to NV12 itself; both queue
 * one input, collect every output ready at that moment, and return them as a byte[][] or null.
 * Both share sps_pps, which holds the latest configuration packet so it can be put in front of
 * each key frame.
 */
package com.daldevik.ycsfrz.HardCoding_2;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Environment;
import android.util.Log;

import com.daldevik.ycsfrz.Activity_Main;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Encoder {
    /**
     * Null before initMediaCodec and after close; both encode methods use it directly.
     */
    MediaCodec     mMediaCodec;
    NV21Convertor  mConvertor  ;
    /**
     * Frame size stored by initMediaCodec; only offerEncoder reads it, to size its NV12
     * conversion.
     */
    int            m_width ;
    int            m_height ;
    String         path=Environment.getExternalStorageDirectory()+"/easy.h264";
    int count=0;
    //SPS/PPS数据，用于拼接到关键帧之前
    byte[] sps_pps={};


    @SuppressLint("NewApi")
    public void close() {
        if ( mMediaCodec !=null ){
            // stop comes before release, and the field is then nulled so a second close does
            // nothing.
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
    }
    @SuppressLint("NewApi")
    public void initMediaCodec(int m_w,int m_h,int framerate,int bitrate) {
        m_width  = m_w;
        m_height = m_h;
        // The encoder name, color format and NV21 convertor used below all come from this one
        // probe of the device at this frame size.
        EncoderDebugger debugger = EncoderDebugger.debug( Activity_Main.main_Activity.getApplicationContext() , m_w , m_h);
        mConvertor = debugger.getNV21Convertor();
        try{
            mMediaCodec= MediaCodec.createByCodecName( debugger.getEncoderName());
            MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", m_w, m_h);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE,framerate);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, debugger.getEncoderColorFormat());
            // KEY_I_FRAME_INTERVAL is in seconds, so a key frame comes about once a second, and
            // each gets sps_pps prepended when drained.
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public byte[][] get_coding(byte[] input){

        // Null input returns null before the codec is touched, so nothing is queued.
        if(input==null){
            return null;
        }
        byte[][] frame_buf= null ;
        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
        try{
            // Waits up to 5,000,000 microseconds (five seconds) for a free input buffer; on
            // timeout the frame is dropped, only an error is logged, and null is returned.
            int inputBufferIndex = mMediaCodec.dequeueInputBuffer(5000000);
            if(inputBufferIndex>=0){
                // 绑定一个被空的、可写的输入缓存将它移交给编解码器，buffer必须是字节buffer数组中的一个
                //分配一个新的raw数据块，用编码器去编码到H264格式
                inputBuffers[inputBufferIndex].clear();
                //添加数据
                //convert NV21 to YUV420
                mConvertor.convert(input, inputBuffers[inputBufferIndex]); //转换为编码器的输入格式
                //将需要编码的数据拷入输入队列
                mMediaCodec.queueInputBuffer(
                        inputBufferIndex,
                        0,
                        inputBuffers[inputBufferIndex].position(),
                        System.nanoTime() / 1000,
                        0);
                //获取输出队列填充好的数据
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                // Output is read with a zero timeout, so returned packets may come from earlier
                // frames, and the list stays empty when nothing is ready; any negative code, such
                // as a format or buffer change, also ends the loop.
                int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo,0);
                List<byte[]> result=new ArrayList<byte[]>();
                while (outputBufferIndex >= 0) { //每次取出一帧样本
                    //outputBuffers[outputBufferIndex] 就是样本数据

                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    byte[] temp_buf=new byte[bufferInfo.size];
                    outputBuffer.get(temp_buf);
                    // Start code 00 00 00 01 followed by NAL header 0x67 is an SPS (type 7),
                    // stored in sps_pps; 0x65 is an IDR slice (type 5), which gets the stored
                    // bytes in front. For example, a 20-byte config packet and a 3000-byte IDR
                    // packet give a 3020-byte array. Before any config packet, sps_pps is empty
                    // and the key frame passes through unchanged.
                    if((temp_buf[0] == 0x00) && (temp_buf[1] == 0x00)  && (temp_buf[2] == 0x00)  && (temp_buf[3] == 0x01) && (temp_buf[4]==0x67))
                        sps_pps=temp_buf;
                    else if((temp_buf[0] == 0x00) && (temp_buf[1] == 0x00)  && (temp_buf[2] == 0x00)  && (temp_buf[3] == 0x01) && (temp_buf[4]==0x65)){
                        byte[] t=new byte[ sps_pps.length+temp_buf.length ];
                        System.arraycopy(sps_pps,0, t, 0,sps_pps.length);
                        System.arraycopy(temp_buf,0, t,  sps_pps.length,temp_buf.length);
                        temp_buf=t;
                    }
                    // Config packets are returned as well as stored.
                    result.add(temp_buf);
                    //然后释放输出buffer
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    //获取下一个有效输出
                    outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                }
                //一帧画面编码完成，其数据为encoder输出的数据
                if(result.size()>0){
                    frame_buf= result.toArray(new byte[result.size()][]);
                }else{
                    frame_buf= null;
                }
            }else{
                Log.e("easypusher", "No buffer available !");
            }
        }catch(Exception e){
            // The stack trace goes to the log under the tag save_log, and frame_buf is returned as
            // set so far, which is null if the failure came before the drain finished.
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Log.e("save_log",writer.toString());
            e.printStackTrace();
        }

        return  frame_buf;


    }
    /**
     * NV21 to NV12
     */
    private byte[] NV21ToNV12(byte[] nv21Bytes,int width,int height){
        if(nv21Bytes == null){
            return null;
        }
        // Y plane is width*height bytes, plus half that again for 4:2:0 chroma. For example,
        // 640x480 gives 307200 + 153600 = 460800 bytes.
        int nv21Length = width * height ;
        byte[] nv12Bytes = new byte[nv21Length * 3 / 2];
        System.arraycopy(nv21Bytes, 0, nv12Bytes, 0, nv21Length);
        for (int i = 0 ;i < nv21Length ; i++) {
            nv12Bytes[i] =  nv21Bytes[i];
        }
        // NV21 chroma is interleaved V,U; these two passes swap each pair to U,V for NV12. For a
        // 4x2 frame, nv21Length is 8 and the chroma bytes V0 U0 V1 U1 sit at 8..11; j=0 and 2
        // write U0 V0 U1 V1.
        for(int j=0;j < nv21Length/2;j=j+2){
            nv12Bytes[nv21Length + j + 1] = nv21Bytes[j+nv21Length];
        }
        for (int j = 0 ; j < nv21Length/2 ; j=j+2){
            nv12Bytes[j+nv21Length]=nv21Bytes[j+nv21Length+1];
        }
        return nv12Bytes;
    }

    /**
     * NV21 to I420P
     */
    private byte[] NV21To420p(byte[] nv21Bytes,int width,int height){


        if(nv21Bytes == null){

            return null;
        }
        int nv21Length = width * height;
        byte[] i420pBytes = new byte[nv21Length * 3 / 2];

        System.arraycopy(nv21Bytes, 0, i420pBytes, 0, nv21Length);
        for (int i = 0 ;i < nv21Length ; i++) {
            i420pBytes[i] =  nv21Bytes[i];
        }

        // Splits the V,U pairs into a U plane and then a V plane, each nv21Length/4 bytes. For a
        // 4x2 frame, the U plane at 8..9 gets U0,U1 from offsets 9 and 11, and the V plane at
        // 10..11 gets V0,V1 from offsets 8 and 10.
        for(int j=0;j < nv21Length/4;j++){

            i420pBytes[nv21Length + j] = nv21Bytes[j*2+nv21Length + 1];
            i420pBytes[nv21Length + nv21Length/4 + j] = nv21Bytes[j*2+nv21Length];

        }

        return i420pBytes;
    }

    @SuppressLint("NewApi")
    public byte[][] offerEncoder(byte[] input){
        // Uses the local NV12 swap, sized from m_width and m_height, instead of mConvertor.
        byte[] yuv420sp = NV21ToNV12(input,m_width,m_height);
        byte[][] buf= null ;
        try{
            ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();

            int inputBufferIndex = mMediaCodec.dequeueInputBuffer(5000000);
            // Unlike get_coding, a missing input buffer does not skip the output loop below.
            if(inputBufferIndex>=0){
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(yuv420sp);
                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, yuv420sp.length, System.nanoTime()/1000, 0);
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo,0);


            List<byte[]> result=new ArrayList<byte[]>();

            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                byte[] outData = new byte[bufferInfo.size];
                outputBuffer.get(outData);
                byte[] temp_buf= new byte[bufferInfo.size];
                // Flags are compared as whole values, where 2 is BUFFER_FLAG_CODEC_CONFIG and 1 is
                // BUFFER_FLAG_KEY_FRAME. A buffer that carries any other bit as well matches
                // neither and is copied as is.
                if(bufferInfo.flags==2)
                {
                    sps_pps = outData;
                    System.arraycopy( outData , 0 , temp_buf, 0 ,outData.length );
                }
                else if(bufferInfo.flags==1)
                {
                    // A key frame becomes sps_pps followed by the frame, the same joining as in
                    // get_coding but chosen by flag instead of by NAL header.
                    byte[] t=new byte[ sps_pps.length+outData.length ];
                    System.arraycopy(sps_pps,0, t, 0,sps_pps.length);
                    System.arraycopy( outData ,0, t, sps_pps.length,outData.length );
                    temp_buf  =  new byte[t.length];
                    System.arraycopy( t , 0 , temp_buf, 0 ,t.length );
                }
                else
                {
                    System.arraycopy( outData , 0 , temp_buf, 0 ,outData.length );
                }
                result.add(temp_buf);
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            }


            if(result.size()>0){
                buf= result.toArray(new byte[result.size()][]);
            }else{
                buf= null;
            }
        }catch (Throwable t){
            // Any Throwable, including a null codec before initMediaCodec, is only printed, and
            // buf is returned as far as it was set.
            t.printStackTrace();
        }
        return buf;
    }
}
