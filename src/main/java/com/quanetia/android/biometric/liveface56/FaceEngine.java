package com.quanetia.android.biometric.liveface56;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * 人脸引擎接口。
 * <p>提供人脸检测、特征提取、活体检测、识别比对等核心能力。</p>
 */
public interface FaceEngine {

    /**
     * This is the upper bound on cached Face objects. A face id stays valid until releaseFace,
     * until it goes unused for FACE_TIMEOUT_MS, or until it is evicted once this bound is passed.
     * Each detection replaces the index table, and faces from the previous detection that were
     * never fetched through getFaceHandle are released at the next detection call. When detections
     * push the cache above this bound, the implementation releases only one face per detection.
     * The group methods use a lock separate from the detection methods.
     */
    int MAX_FACES = 512;

    /** 人脸上下文过期超时（毫秒），超过此时间未使用的 faceId 会被回收 */
    int FACE_TIMEOUT_MS = 5000;

    // ================================================================
    //  初始化与释放
    // ================================================================

    /**
     * 初始化人脸引擎，载入所有模型文件和比对组。
     *
     * @param context Android Context，用于从 assets 读取模型
     * @return 0 表示成功，-1 表示失败
     */
    int initialize(Context context);

    /**
     * 释放引擎持有的所有资源。
     */
    void release();

    // ================================================================
    //  人脸检测
    // ================================================================

    /**
     * 从 NV21 原始图像数据中检测人脸（相机帧场景使用）。
     *
     * @param imageData NV21 图像数据
     * @param width     图像宽度
     * @param height    图像高度
     * @param mask      传给 SDK 的检测参数
     * @return 检测到的人脸数量，0 表示未检测到人脸
     */
    int detectFacesNv21(byte[] imageData, int width, int height, int mask);

    /**
     * 从Bitmap图像中检测人脸。
     *
     * @param bitmap 输入图像
     * @param angle  传给 SDK 的检测参数
     * @return 检测到的人脸数量，0 表示未检测到人脸
     */
    int detectFaces(Bitmap bitmap, int angle);

    /**
     * 从编码图像（如 JPEG）字节数组中检测人脸。
     *
     * @param imageData 编码图像字节数据
     * @param width     图像宽度
     * @param height    图像高度
     * @param mask      传给 SDK 的检测参数
     * @return 检测到的人脸数量，0 表示未检测到人脸
     */
    int detectFacesFromImage(byte[] imageData, int width, int height, int mask);

    /**
     * 获取指定索引的人脸上下文ID。
     *
     * @param index 人脸索引（0 基）
     * @return 人脸上下文ID
     */
    long getFaceHandle(int index);

    // ================================================================
    //  人脸属性
    // ================================================================

    /**
     * 获取人脸框坐标。
     *
     * @param faceId 人脸上下文ID
     * @return 人脸边界矩形，null 表示失败
     */
    Rect getFaceRect(long faceId);

    /**
     * 获取人脸活体检测分数。
     *
     * @param faceId 人脸上下文ID
     * @return 活体分数，失败返回 0
     */
    int getLiveness(long faceId);

    /**
     * 获取人脸属性值（年龄、性别、清晰度）。
     *
     * @param faceId        人脸上下文ID
     * @param attributeType 属性类型：0=年龄，1=性别，2=清晰度
     * @return 属性值，失败返回 0
     */
    int getAttribute(long faceId, int attributeType);

    /**
     * 获取人脸姿态角度。
     *
     * @param faceId 人脸上下文ID
     * @return 姿态数组 [yaw, pitch, roll]，null 表示失败
     */
    float[] getPose(long faceId);

    /**
     * 获取人脸图像数据。
     *
     * @param faceId 人脸上下文ID
     * @return 图像字节数组
     */
    byte[] getFaceImage(long faceId);

    // ================================================================
    //  特征提取与比对
    // ================================================================

    /**
     * 提取人脸特征向量。
     *
     * @param faceId 人脸上下文ID
     * @return 特征向量字节数组
     */
    byte[] getFeature(long faceId);

    /**
     * 比对两个人脸特征向量。
     *
     * @param feature1 特征向量1
     * @param feature2 特征向量2
     * @return 相似度分数，值越大表示越相似
     */
    int compareFeatures(byte[] feature1, byte[] feature2);

    // ================================================================
    //  人脸比对组管理
    // ================================================================

    /**
     * 在人脸比对组中识别相似人脸。
     *
     * @param feature    查询特征向量
     * @param threshold  相似度阈值，只返回分数 >= threshold 的结果
     * @param maxResults 最大结果数
     * @return 匹配结果数组，无结果返回 null
     */
    FaceMatch[] identify(byte[] feature, int threshold, int maxResults);

    /**
     * 注册人脸到比对组。
     *
     * @param name    人员姓名标识
     * @param feature 人脸特征向量
     * @return 注册成功返回 true
     */
    boolean registerFace(String name, byte[] feature);

    /**
     * 从比对组中删除人脸。
     *
     * @param name 人员姓名标识
     * @return 删除成功返回 true
     */
    boolean removeFace(String name);

    /**
     * 清空比对组中的所有人脸。
     *
     * @return 操作成功返回 true
     */
    boolean clearFaceGroup();

    /**
     * 获取比对组中当前人脸数量。
     *
     * @return 人脸数量
     */
    int getFaceGroupCount();

    // ================================================================
    //  资源释放
    // ================================================================

    /**
     * 释放指定人脸上下文及其关联的 Face 对象。
     *
     * @param faceId 人脸上下文ID
     */
    void releaseFace(long faceId);

    // ================================================================
    //  检测配置
    // ================================================================

    /**
     * 设置人脸检测的最大检测数量。
     *
     * @param maxDetect 最大检测数量
     */
    void setMaxFaces(int maxDetect);

    /**
     * 设置人脸检测的目标尺寸。
     *
     * @param width  目标宽度
     * @param height 目标高度
     */
    void setDetectionSize(int width, int height);
}
