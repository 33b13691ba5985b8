package facesdk.face;

/** Stand-in for the facesdk face engine: an engine call that failed. */
public class FaceException extends Exception {
    public FaceException(String message) {
        super(message);
    }
}
