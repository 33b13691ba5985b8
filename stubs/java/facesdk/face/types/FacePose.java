package facesdk.face.types;

/** Stand-in for the facesdk face engine: head pose in degrees. */
public class FacePose {
    public float yaw, pitch, roll;
}
