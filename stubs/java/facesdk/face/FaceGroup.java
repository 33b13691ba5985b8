package facesdk.face;

/** Stand-in for the facesdk face engine: a group of registered faces. */
public class FaceGroup {
}
