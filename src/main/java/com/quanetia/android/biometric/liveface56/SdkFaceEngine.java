/*
 * Wraps a native face SDK behind the FaceEngine interface and keeps two separate stores: a cache
 * of detected faces keyed by generated long ids, and one face group used for one-to-many
 * identification, keyed by per-name group ids. Each detection first evicts stale cached faces,
 * then stores the new results and records which id each result index got. Callers turn an index
 * into a handle with getFaceHandle and pass that handle to the per-face queries, each of which
 * refreshes the face's last-use time. All face-group methods are serialized by a one-permit
 * semaphore, and initialize must succeed before either store is used.
 */
package com.quanetia.android.biometric.liveface56;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.ArrayMap;

import facesdk.face.Face;
import facesdk.face.FaceException;
import facesdk.face.FaceGroup;
import facesdk.face.FaceModels;
import facesdk.face.FaceSDKHandler;
import facesdk.face.types.FaceCompareResult;
import facesdk.face.types.FacePose;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

final class SdkFaceEngine implements FaceEngine {
    private static final boolean DEBUG = false;
    /**
     * Placed in faceIndexes for result slots where the SDK returned a null face; getFaceHandle
     * rejects it, and removing it from faces finds nothing.
     */
    private static final long INVALID_ID = -1L;

    private FaceGroup faceGroup;

    /**
     * Cache of every native Face not yet released, keyed by ids from nextId; each entry dropped
     * from here is passed to FaceSDKHandler.releaseFace.
     */
    private ArrayMap<Long, Face> faces = new ArrayMap<>();
    /**
     * Last-use time in milliseconds per face id, written only by getFaceHandle and getFace; a
     * cached face without an entry here counts as unclaimed and is freed at the next detection.
     */
    private ArrayMap<Long, Long> faceTimestamps = new ArrayMap<>();
    //临时对象，用于存放上次检测结果, key为检测到的临时序号值，范围为0~count-1
    private ArrayMap<Integer, Long> faceIndexes = new ArrayMap<>();
    /**
     * Seeded with the current time at construction, so ids grow from there.
     */
    private AtomicLong lastId = new AtomicLong();
    /**
     * Two-way mapping between registered names and the group ids used inside faceGroup; both maps
     * change together, and only after the SDK call succeeds.
     */
    private ArrayMap<Long, String> idToName = new ArrayMap<>();
    private ArrayMap<String, Long> nameToId = new ArrayMap<>();
    /**
     * Counter for new group ids; the first registration after initialize, a successful clear or
     * release gets 1.
     */
    private AtomicLong nextGroupId = new AtomicLong();
    /**
     * One permit, taken only by the face-group methods; the detection cache is used without it.
     */
    private Semaphore lock = new Semaphore(1);

    public SdkFaceEngine() {
        lastId.set(System.currentTimeMillis());
    }

    /**
     * Returns the incremented counter; if incrementing wraps to zero or below, the counter is
     * reseeded from the clock so ids stay positive and never equal INVALID_ID.
     */
    private long nextId() {
        if (lastId.incrementAndGet() <= 0) {
            //避免溢出
            lastId.set(System.currentTimeMillis());
        }
        return lastId.get();
    }

    /**
     * Replaces the index-to-id table for the newest detection and adds each non-null face to the
     * cache under a fresh id, without a timestamp. For three results with the middle one null, the
     * table becomes 0→n, 1→-1, 2→n+1.
     */
    private void storeFaces(Face[] detectedFaces) {
        faceIndexes.clear();
        for (int i = 0; i < detectedFaces.length; i++) {
            Face face = detectedFaces[i];
            if (face == null) {
                faceIndexes.put(i, INVALID_ID);
            } else {
                long id = nextId();
                faces.put(id, face);
                faceIndexes.put(i, id);
            }
        }

        // cache holds at most 512 faces; drop the oldest ones past the limit
        while (faces.size() > 512) {
            int oldest = 0;
            for (int i = 1; i < faces.size(); i++) {
                if (faces.keyAt(i) < faces.keyAt(oldest)) {
                    oldest = i;
                }
            }
            long key = faces.keyAt(oldest);
            faceTimestamps.remove(key);
            Face face = faces.removeAt(oldest);
            if (face != null) {
                try {
                    FaceSDKHandler.releaseFace(face);
                } catch (FaceException ignored) {

                }
            }
        }
    }

    /**
     * Runs before each detection in two passes: first it frees every face from the previous
     * detection that was never claimed through getFaceHandle, then it frees any cached face whose
     * last use is more than five seconds from now.
     */
    private void evictExpired() {
        int count = faceIndexes.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                long id = faceIndexes.valueAt(i);
                // A face without a timestamp was never turned into a handle; INVALID_ID slots also
                // land here but find nothing to release.
                if (!faceTimestamps.containsKey(id) || !faces.containsKey(id)) {
                    Face face = faces.remove(id);
                    faceTimestamps.remove(id);
                    if (face != null) {
                        try {
                            FaceSDKHandler.releaseFace(face);
                        } catch (FaceException ignored) {

                        }
                    }
                }
            }

            // After this, indexes from the previous detection are invalid even if the new
            // detection finds nothing.
            faceIndexes.clear();
        }

        if (!faceTimestamps.isEmpty()) {
            long currentMillis = System.currentTimeMillis();
            Iterator<Map.Entry<Long, Long>> it = faceTimestamps.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, Long> entry = it.next();
                Long t = entry.getValue();
                // faces not touched within 5 seconds are released
                if (t == null || Math.abs(t - currentMillis) <= 5000L) {
                    continue;
                }
                long id = entry.getKey();
                // Removing through the iterator keeps the entry-set walk valid while the map
                // shrinks.
                it.remove();
                Face face = faces.remove(id);
                try {
                    FaceSDKHandler.releaseFace(face);
                } catch (FaceException ignored) {

                }
            }
        }
    }

    /**
     * Resolves a handle for the per-face queries and stamps it with the current time, postponing
     * its five-second expiry; unknown or already released ids throw.
     */
    private Face getFace(long faceId) {
        Face face = faces.get(faceId);
        if (face == null) {
            throw new IllegalArgumentException("Invalid face context");
        }
        faceTimestamps.put(faceId, System.currentTimeMillis());
        return face;
    }

    private boolean initFaceGroup() {
        try {
            faceGroup = FaceSDKHandler.createFaceGroup();
            return true;
        } catch (FaceException e) {
            return false;
        }
    }

    @Override
    public int initialize(Context context) {
        // Each model is read from the app's assets; any missing one makes initialization return -1
        // before the SDK is touched.
        byte[] detector = ModelLoader.readModel(ModelLoader.openAsset(context, "zkliveface.detect.1.0.0.bin"));
        byte[] marker = ModelLoader.readModel(ModelLoader.openAsset(context, "zkliveface.pose.1.0.0.bin"));
        byte[] blur = ModelLoader.readModel(ModelLoader.openAsset(context, "zkliveface.blur.1.0.0.bin"));
        byte[] feature = ModelLoader.readModel(ModelLoader.openAsset(context, "zkliveface.feature.1.0.0.bin"));
        byte[] liveness = ModelLoader.readModel(ModelLoader.openAsset(context, "zkliveface.liveness.1.0.0.bin"));
        byte[] ageGender = ModelLoader.readModel(ModelLoader.openAsset(context, "zkliveface.age_gender.1.0.0.bin"));

        if (detector == null || marker == null || blur == null || feature == null || liveness == null ||
                ageGender == null) {
            return -1;
        }

        if (!FaceSDKHandler.init(new FaceModels(detector, marker, blur, feature, liveness, ageGender))) {
            return -1;
        }
        if (!initFaceGroup()) {
            return -1;
        }
        // Group ids restart at 1 for the freshly created group.
        nextGroupId.set(0);
        return 0;
    }

    /**
     * Decodes compressed image bytes into a bitmap and runs detectFaces on it; width and height
     * are not used. An undecodable array gives a null bitmap and a count of 0, and a decoded
     * bitmap is recycled after detection whatever happens.
     */
    @Override
    public int detectFacesFromImage(byte[] image, int width, int height, int maxFaces) {
        // check for faces
        int count = 0;

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            // check if bitmap builded successfully
            if (bitmap != null) {
                count = detectFaces(bitmap, maxFaces);
            }
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return count;
    }

    @Override
    public int detectFacesNv21(byte[] nv21, int width, int height, int maxFaces) {
        try {
            evictExpired();
            // maxFaces is passed on to the SDK as the limit for this frame.
            Face[] detectedFaces = FaceSDKHandler.detectFromNV21(nv21, width, height, maxFaces);
            // With no faces or an SDK error the method returns 0 and the index table stays empty
            // after evictExpired, so getFaceHandle rejects every index until a later detection
            // succeeds.
            if (detectedFaces != null && detectedFaces.length > 0) {
                storeFaces(detectedFaces);
                return detectedFaces.length;
            }
        } catch (FaceException ignored) {

        }

        return 0;
    }

    @Override
    public int detectFaces(Bitmap bitmap, int maxFaces) {
        try {
            evictExpired();
            Face[] detectedFaces = FaceSDKHandler.detectFromBitmap(bitmap, maxFaces);
            if (detectedFaces != null && detectedFaces.length > 0) {
                storeFaces(detectedFaces);
                return detectedFaces.length;
            }
        } catch (FaceException ignored) {

        }
        return 0;
    }

    @Override
    public long getFaceHandle(int index) {
        if (index >= faceIndexes.size()) {
            throw new IllegalArgumentException("Invalid face index");
        }

        long faceId = faceIndexes.get(index);
        if (faceId == INVALID_ID) {
            throw new IllegalArgumentException("The face is null");
        }
        faceTimestamps.put(faceId, System.currentTimeMillis());
        return faceId;
    }

    @Override
    public Rect getFaceRect(long faceId) {
        Face face = getFace(faceId);
        // A new Rect is built from the face's edges on each call.
        return new Rect(face.left, face.top, face.right, face.bottom);
    }

    @Override
    public int getLiveness(long faceId) {
        Face face = getFace(faceId);
        try {
            float score = FaceSDKHandler.getLiveness(face);
            // The float score is truncated toward zero, so 97.6 becomes 97; an SDK error also
            // gives 0.
            return (int) score;
        } catch (FaceException e) {
            return 0;
        }
    }

    @Override
    public float[] getPose(long faceId) {
        Face face = getFace(faceId);
        try {
            FacePose pose = FaceSDKHandler.getPoseAttribute(face);
            if (pose != null) {
                // The array order is yaw, pitch, roll; null means the SDK failed or returned no
                // pose.
                return new float[]{pose.yaw, pose.pitch, pose.roll};
            }
        } catch (FaceException ignored) {

        }
        return null;
    }

    @Override
    public int getAttribute(long faceId, int type) {
        Face face = getFace(faceId);
        // Type 0 is age, 1 is gender, 2 is a score derived from blur; other types and any failure
        // return 0, so 0 cannot be told apart from an error.
        switch (type) {
            case 0:
                try {
                    return FaceSDKHandler.getAgeGenderAttribute(face).age;
                } catch (Exception e1) {
                    return 0;
                }
            case 1:
                try {
                    return FaceSDKHandler.getAgeGenderAttribute(face).gender;
                } catch (Exception e1) {
                    return 0;
                }
            case 2:
                try {
                    float blur = FaceSDKHandler.getBlurAttribute(face);
                    // For blur in 0..1 this maps to 100 down to 0: blur 0.25 gives 100 - 25 = 75.
                    return (int) (100 - blur * 100);
                } catch (FaceException e) {
                    return 0;
                }
            default:
                return 0;
        }
    }

    @Override
    public byte[] getFeature(long faceId) {
        Face face = getFace(faceId);
        try {
            return FaceSDKHandler.extract(face);
        } catch (FaceException e) {
            return null;
        }
    }

    @Override
    public byte[] getFaceImage(long faceId) {
        // Always returns null; this engine supplies no face crop.
        return null;
    }

    /**
     * Frees one cached face at once; an unknown or already released id throws, while an SDK
     * failure on release is only printed, the face having already left the cache.
     */
    @Override
    public void releaseFace(long faceId) {
        faceTimestamps.remove(faceId);
        Face face = faces.remove(faceId);
        if (face == null) {
            throw new IllegalArgumentException("Invalid face context");
        }
        try {
            FaceSDKHandler.releaseFace(face);
        } catch (FaceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int compareFeatures(byte[] feature1, byte[] feature2) {
        // check for empty features
        if (feature1 == null || feature2 == null || feature1.length == 0 || feature2.length == 0) {
            return 0;
        }

        // do compare features
        int score = 0;
        try {
            // The SDK score is truncated to int; an SDK error leaves it at 0.
            score = (int) FaceSDKHandler.compare(feature1, feature2);
        } catch (FaceException e) {
            // catch exception but ignore it
        }

        return score;
    }

    /**
     * Frees every cached face and the face group, empties all bookkeeping and shuts the SDK down;
     * initialize must run again before further use.
     */
    @Override
    public void release() {
        int count = faces.size();
        for (int i = 0; i < count; i++) {
            Face face = faces.valueAt(i);
            try {
                FaceSDKHandler.releaseFace(face);
            } catch (FaceException ignored) {

            }
        }
        faces.clear();
        faceTimestamps.clear();
        faceIndexes.clear();
        nameToId.clear();
        idToName.clear();
        nextGroupId.set(0);
        if (faceGroup != null) {
            try {
                FaceSDKHandler.releaseFaceGroup(faceGroup);

            } catch (FaceException ignored) {

            }
            faceGroup = null;
        }
        FaceSDKHandler.release();
    }

    /**
     * Matches a feature against the face group and returns at most one match, whatever max is;
     * null means no candidate, a score below threshold, an id with no registered name, an SDK
     * error or an interrupted wait.
     */
    @Override
    public FaceMatch[] identify(byte[] feature, int threshold, int max) {
        boolean locked = false;
        try {
            lock.acquire();
            // locked is set only after acquire returns, so the finally block gives back a permit
            // only when one was taken.
            locked = true;
            FaceMatch match = null;
            try {
                FaceCompareResult result = FaceSDKHandler.identifyFromFaceGroup(feature, faceGroup);
                if (result == null) {
                    return null;
                }

                // The SDK score is scaled by 100 and truncated before the threshold test: 0.824
                // becomes 82, which passes a threshold of 80 and fails one of 83.
                int score = (int) (result.score * 100);
                if (score < threshold) {
                    return null;
                }
                // result.idx is the group id given at registration, so it maps back to the
                // registered name.
                String name = idToName.get(result.idx);
                if (TextUtils.isEmpty(name)) {
                    return null;
                }
                match = new FaceMatch();
                match.setName(name);
                match.setScore(score);
            } catch (FaceException e) {
                return null;
            }
            return new FaceMatch[]{match};
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (locked) {
                lock.release();
            }
        }
    }

    /**
     * Stores a feature under a name: a new name gets the next group id, while a known name keeps
     * its id and has its old entry removed from the group first, so each name holds one feature.
     * The maps are updated only when the insert succeeds.
     */
    @Override
    public boolean registerFace(String name, byte[] feature) {
        boolean locked = false;
        try {
            lock.acquire();
            locked = true;
            try {
                Long groupId = nameToId.get(name);
                if (groupId == null) {
                    groupId = nextGroupId.incrementAndGet();
                } else {
                    try {
                        FaceSDKHandler.removeFaceGroup(groupId, faceGroup);
                    } catch (FaceException ignored) {

                    }
                }
                boolean result = FaceSDKHandler.insertFaceGroup(feature, groupId, faceGroup);
                if (result) {
                    nameToId.put(name, groupId);
                    idToName.put(groupId, name);
                }
                return result;
            } catch (FaceException e) {
                return false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (locked) {
                lock.release();
            }
        }
    }

    /**
     * An unknown name returns false without calling the SDK; the maps change only when the SDK
     * reports a removal.
     */
    @Override
    public boolean removeFace(String name) {
        boolean locked = false;
        try {
            lock.acquire();
            locked = true;
            try {
                Long groupId = nameToId.get(name);
                if (groupId == null) {
                    return false;
                }
                boolean result = FaceSDKHandler.removeFaceGroup(groupId, faceGroup);
                if (result) {
                    nameToId.remove(name);
                    idToName.remove(groupId);
                }
                return result;
            } catch (FaceException e) {
                return false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (locked) {
                lock.release();
            }
        }
    }

    @Override
    public boolean clearFaceGroup() {
        boolean locked = false;
        try {
            lock.acquire();
            locked = true;
            // The name maps and id counter are cleared only when the reset succeeds.
            try {
                boolean cleared = FaceSDKHandler.resetFaceGroup(faceGroup);
                if (cleared) {
                    nameToId.clear();
                    idToName.clear();
                    nextGroupId.set(0);
                }
                return cleared;
            } catch (FaceException ignored) {

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked) {
                lock.release();
            }
        }
        // Reached only when the reset threw or the wait was interrupted; the group was not reset
        // then.
        return false;
    }

    /**
     * Counts entries in the face group under the lock; SDK errors and an interrupted wait return
     * 0.
     */
    @Override
    public int getFaceGroupCount() {
        boolean locked = false;
        try {
            lock.acquire();
            locked = true;
            try {
                return FaceSDKHandler.getFaceGroupCount(faceGroup);
            } catch (FaceException e) {
                return 0;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (locked) {
                lock.release();
            }
        }
    }

    /**
     * Has no effect; detection takes its limit as a maxFaces argument on each call.
     */
    @Override
    public void setMaxFaces(int maxFaces) {

    }

    /**
     * Has no effect in this engine.
     */
    @Override
    public void setDetectionSize(int width, int height) {

    }
}
