package facesdk.face;

/** Stand-in for the facesdk face engine: the six model files the engine starts from. */
public class FaceModels {
    public byte[] detect, pose, blur, feature, liveness, ageGender;

    public FaceModels(byte[] detect, byte[] pose, byte[] blur, byte[] feature, byte[] liveness, byte[] ageGender) {
        this.detect = detect;
        this.pose = pose;
        this.blur = blur;
        this.feature = feature;
        this.liveness = liveness;
        this.ageGender = ageGender;
    }
}
