package facesdk.face.types;

/** Stand-in for the facesdk face engine: best match in a face group. */
public class FaceCompareResult {
    public float score;
    public long idx;
}
