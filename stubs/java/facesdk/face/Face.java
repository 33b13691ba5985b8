package facesdk.face;

/** Stand-in for the facesdk face engine: a detected face and its box. */
public class Face {
    public int left, top, right, bottom;
}
