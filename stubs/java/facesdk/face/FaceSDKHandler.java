package facesdk.face;

import android.graphics.Bitmap;

import facesdk.face.types.FaceCompareResult;
import facesdk.face.types.FacePose;

/**
 * Stand-in for the facesdk face engine: this device has no licence for it, so init fails as the
 * engine reports it (false) and every other call fails for want of an initialised engine.
 */
public class FaceSDKHandler {
    /** Age and gender of a face. */
    public static class AgeGender {
        public int age, gender;
    }

    public static boolean init(FaceModels models) {
        return false;
    }

    public static void release() {
    }

    private static FaceException notInit() {
        return new FaceException("引擎未初始化");
    }

    public static FaceGroup createFaceGroup() throws FaceException { throw notInit(); }
    public static void releaseFaceGroup(FaceGroup group) throws FaceException { throw notInit(); }
    public static Face[] detectFromNV21(byte[] nv21, int width, int height, int param) throws FaceException { throw notInit(); }
    public static Face[] detectFromBitmap(Bitmap bitmap, int param) throws FaceException { throw notInit(); }
    public static void releaseFace(Face face) throws FaceException { throw notInit(); }
    public static float getLiveness(Face face) throws FaceException { throw notInit(); }
    public static float getBlurAttribute(Face face) throws FaceException { throw notInit(); }
    public static FacePose getPoseAttribute(Face face) throws FaceException { throw notInit(); }
    public static AgeGender getAgeGenderAttribute(Face face) throws FaceException { throw notInit(); }
    public static byte[] extract(Face face) throws FaceException { throw notInit(); }
    public static float compare(byte[] featureA, byte[] featureB) throws FaceException { throw notInit(); }
    public static FaceCompareResult identifyFromFaceGroup(byte[] feature, FaceGroup group) throws FaceException { throw notInit(); }
    public static boolean insertFaceGroup(byte[] feature, long id, FaceGroup group) throws FaceException { throw notInit(); }
    public static boolean removeFaceGroup(long id, FaceGroup group) throws FaceException { throw notInit(); }
    public static boolean resetFaceGroup(FaceGroup group) throws FaceException { throw notInit(); }
    public static int getFaceGroupCount(FaceGroup group) throws FaceException { throw notInit(); }
}
