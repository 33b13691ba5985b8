package com.quanetia.android.biometric.liveface56;

/**
 * One identify result: the registered face name and its score (0-100). getId() is that name.
 */
public class FaceMatch {
    private String name;
    private int score;

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return name;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }
}
