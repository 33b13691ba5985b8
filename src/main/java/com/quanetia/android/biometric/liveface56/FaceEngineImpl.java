/*
 * Wraps a face SDK behind an engine that hands out numeric face context ids instead of SDK face
 * objects. Detection locks detectLock, releases stale faces from earlier calls, runs the SDK
 * detector, and caches each face under a fresh id keyed by its index in the batch. Callers then
 * turn an index into an id with getFaceHandle and pass that id to the attribute, feature and
 * release methods. A face stays cached only after its handle is fetched, and only until
 * FACE_TIMEOUT_MS passes without access or releaseFace is called. The comparison group is guarded
 * by a separate groupLock and keeps its own name-to-id maps; initialize must succeed before any
 * other call.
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

/**
 * 基于 FaceSDK 的人脸引擎实现。
 * <p>提供人脸检测、特征提取、活体检测、识别比对等完整能力。</p>
 */
final class FaceEngineImpl implements FaceEngine {

    private static final boolean DEBUG = false;
    /**
     * Placed in faceIndexes for a null slot of a detection batch, so getFaceHandle can reject that
     * index; generated ids start above the current time in milliseconds and so never equal it.
     */
    private static final long INVALID_FACE_ID = -1L;

    /**
     * Created by initialize and dropped by release; every group method passes it to the SDK as is.
     */
    private FaceGroup faceGroup;
    /**
     * Cached SDK faces by context id, guarded by detectLock; each one must be handed back to
     * FaceSDKHandler.releaseFace when it leaves the map.
     */
    private ArrayMap<Long, Face> faces = new ArrayMap<>();
    /**
     * Last access time per context id. An id appears here only once its handle has been fetched or
     * used, and evictStaleFaces relies on that to tell kept faces from discarded ones.
     */
    private ArrayMap<Long, Long> faceTimestamps = new ArrayMap<>();
    /**
     * Maps a 0-based index in the latest detection batch to its context id.
     */
    private ArrayMap<Integer, Long> faceIndexes = new ArrayMap<>();
    private AtomicLong faceIdSeed = new AtomicLong();
    /**
     * Name mappings for the comparison group, guarded by groupLock, and kept in step with the ids
     * inserted into faceGroup.
     */
    private ArrayMap<Long, String> idToName = new ArrayMap<>();
    private ArrayMap<String, Long> nameToId = new ArrayMap<>();
    /**
     * Source of group ids; it is reset to 0 by initialize, clearFaceGroup and release, so the
     * first registered name gets id 1.
     */
    private AtomicLong groupIdSeed = new AtomicLong();
    /**
     * Two separate locks, so detection and face queries do not block group operations. Each method
     * records whether acquire succeeded and releases in finally only in that case.
     */
    private Semaphore detectLock = new Semaphore(1);
    private Semaphore groupLock = new Semaphore(1);

    public FaceEngineImpl() {
        // Face ids start just above the construction time in milliseconds, e.g. a seed of
        // 1700000000000 gives the first id 1700000000001.
        faceIdSeed.set(System.currentTimeMillis());
    }

    // ================================================================
    //  私有工具方法
    // ================================================================

    /**
     * 生成新的人脸上下文ID。
     */
    private long nextFaceId() {
        // Increments first; if the counter has wrapped to zero or below, it restarts from the
        // clock so ids stay positive.
        if (faceIdSeed.incrementAndGet() <= 0) {
            faceIdSeed.set(System.currentTimeMillis());
        }
        return faceIdSeed.get();
    }

    /**
     * 将检测到的人脸数组缓存到内部映射中。
     *
     * @param detected 检测到的人脸数组
     */
    private void cacheFaces(Face[] detected) {
        // Only the newest batch is indexed; the previous batch's index entries were already
        // settled by evictStaleFaces in the same detect call.
        faceIndexes.clear();
        for (int i = 0; i < detected.length; i++) {
            Face face = detected[i];
            if (face == null) {
                faceIndexes.put(i, INVALID_FACE_ID);
                continue;
            }
            long id = nextFaceId();
            faces.put(id, face);
            faceIndexes.put(i, id);
        }
        // 超过最大缓存人脸数时，依次释放最旧的人脸
        while (faces.size() > MAX_FACES) {
            // Ids grow with every detection, so the smallest id is the oldest face. Faces are
            // released until the cache is back within MAX_FACES.
            long oldestId = faces.keyAt(0);
            for (int i = 1; i < faces.size(); i++) {
                if (faces.keyAt(i) < oldestId) oldestId = faces.keyAt(i);
            }
            // The timestamp goes together with the face so the two maps never refer to an id that
            // no longer has a face.
            faceTimestamps.remove(oldestId);
            Face oldestFace = faces.remove(oldestId);
            try {
                // Release failures are ignored; the face has already left the cache either way.
                if (oldestFace != null) FaceSDKHandler.releaseFace(oldestFace);
            } catch (FaceException e) {
            }
        }
    }

    /**
     * Release the faces of the previous frame that were never fetched,
     * then free the face objects whose last use has timed out.
     */
    private void evictStaleFaces() {
        // Phase 1: release faces of the previous frame that are no longer tracked
        int indexCount = faceIndexes.size();
        // A face from the previous batch whose handle was never fetched has no timestamp, so it is
        // released here. Fetched faces stay and are governed by the timeout below. Entries holding
        // INVALID_FACE_ID match nothing in faces.
        if (indexCount > 0) {
            for (int i = 0; i < indexCount; i++) {
                long id = faceIndexes.valueAt(i);
                if (!faceTimestamps.containsKey(id) || !faces.containsKey(id)) {
                    Face stale = faces.remove(id);
                    faceTimestamps.remove(id);
                    try {
                        if (stale != null) FaceSDKHandler.releaseFace(stale);
                    } catch (FaceException e) {
                    }
                }
            }
            // Clearing stops these ids from being checked again on the next detection.
            faceIndexes.clear();
        }

        // Phase 2: remove timed-out faces from the primary map
        if (!faceTimestamps.isEmpty()) {
            long now = System.currentTimeMillis();
            for (Iterator<Map.Entry<Long, Long>> it = faceTimestamps.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Long, Long> entry = it.next();
                Long ts = entry.getValue();
                // Math.abs also treats a clock that moved backwards as elapsed time. For example,
                // ts 1000 and now 6001 give a difference of 5001, which is above 5000, so the face
                // is released.
                if (ts != null && Math.abs(ts - now) > FACE_TIMEOUT_MS) {
                    long id = entry.getKey();
                    // Removing through the iterator avoids a concurrent modification of
                    // faceTimestamps while looping.
                    it.remove();
                    Face stale = faces.remove(id);
                    try {
                        FaceSDKHandler.releaseFace(stale);
                    } catch (FaceException e) {
                    }
                }
            }
        }
    }

    /**
     * 根据人脸ID获取对应的Face对象并更新时间戳。
     *
     * @param faceId 人脸上下文ID
     * @return 对应的Face对象
     * @throws IllegalArgumentException 如果ID无效或人脸不存在
     */
    private Face requireFace(long faceId) {
        // Callers hold detectLock. The IllegalArgumentException reaches the public caller because
        // the callers catch only InterruptedException, and their finally blocks still release the
        // lock.
        Face face = faces.get(faceId);
        if (face == null) throw new IllegalArgumentException("Invalid face context");
        // Each access pushes the timeout back, so a face in active use is not evicted.
        faceTimestamps.put(faceId, System.currentTimeMillis());
        return face;
    }

    /**
     * 创建人脸比对组。
     *
     * @return 如果创建成功返回true，否则返回false
     */
    private boolean createFaceGroup() {
        try {
            // A FaceException leaves faceGroup unchanged and makes initialize report -1.
            faceGroup = FaceSDKHandler.createFaceGroup();
            return true;
        } catch (FaceException e) {
            return false;
        }
    }

    // ================================================================
    //  公开接口实现
    // ================================================================

    @Override
    public int initialize(Context context) {
        // Each of the six models is read from the app's assets; if any read yields null,
        // initialize returns -1 before the SDK is touched.
        byte[] detectModel = ModelLoader.readBytes(ModelLoader.openAsset(context, "zkliveface.detect.1.0.0.bin"));
        byte[] poseModel = ModelLoader.readBytes(ModelLoader.openAsset(context, "zkliveface.pose.1.0.0.bin"));
        byte[] blurModel = ModelLoader.readBytes(ModelLoader.openAsset(context, "zkliveface.blur.1.0.0.bin"));
        byte[] featureModel = ModelLoader.readBytes(ModelLoader.openAsset(context, "zkliveface.feature.1.0.0.bin"));
        byte[] livenessModel = ModelLoader.readBytes(ModelLoader.openAsset(context, "zkliveface.liveness.1.0.0.bin"));
        byte[] ageGenderModel = ModelLoader.readBytes(ModelLoader.openAsset(context, "zkliveface.age_gender.1.0.0.bin"));

        if (detectModel == null || poseModel == null || blurModel == null
                || featureModel == null || livenessModel == null || ageGenderModel == null) {
            return -1;
        }

        FaceModels models = new FaceModels(detectModel, poseModel, blurModel, featureModel, livenessModel, ageGenderModel);
        // Steps run in order and stop at the first failure: SDK init, then group creation, then
        // the id seed reset.
        if (!FaceSDKHandler.init(models)) return -1;
        if (!createFaceGroup()) return -1;

        groupIdSeed.set(0);
        return 0;
    }

    @Override
    public void setMaxFaces(int maxFaces) {}

    @Override
    public void setDetectionSize(int width, int height) {}

    @Override
    public int detectFacesFromImage(byte[] imageData, int width, int height, int orientation) {
        // The bitmap dimensions come from the decoded data; an undecodable buffer yields null and
        // a count of 0.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        if (bitmap == null) return 0;
        try {
            return detectFaces(bitmap, orientation);
        } finally {
            // Recycled after detection in every case, including when detectFaces throws.
            bitmap.recycle();
        }
    }

    @Override
    public int detectFacesNv21(byte[] nv21Data, int width, int height, int orientation) {
        boolean locked = false;
        try {
            detectLock.acquire();
            locked = true;
            // Stale faces go before the new batch overwrites faceIndexes; otherwise the previous
            // batch's unfetched faces could no longer be found and released.
            evictStaleFaces();
            Face[] detected = null;
            try {
                // A FaceException, a null result and an empty result all end as 0 faces, and
                // faceIndexes then stays empty.
                detected = FaceSDKHandler.detectFromNV21(nv21Data, width, height, orientation);
            } catch (FaceException e) {
            }
            if (detected == null || detected.length <= 0) return 0;
            // Runs only for a non-empty batch, so the returned count always equals the number of
            // indexed slots.
            cacheFaces(detected);
            return detected.length;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (locked) detectLock.release();
        }
    }

    @Override
    public int detectFaces(Bitmap bitmap, int orientation) {
        boolean locked = false;
        try {
            detectLock.acquire();
            locked = true;
            evictStaleFaces();
            Face[] detected = null;
            try {
                // Same flow as detectFacesNv21, but the SDK reads the Bitmap directly.
                detected = FaceSDKHandler.detectFromBitmap(bitmap, orientation);
            } catch (FaceException e) {
            }
            if (detected == null || detected.length <= 0) return 0;
            cacheFaces(detected);
            return detected.length;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (locked) detectLock.release();
        }
    }

    @Override
    public long getFaceHandle(int faceIndex) {
        boolean locked = false;
        try {
            detectLock.acquire();
            locked = true;
            // Valid indexes are 0 up to one less than the count returned by the last detect call.
            if (faceIndex >= faceIndexes.size()) {
                throw new IllegalArgumentException("Invalid face index");
            }
            long id = faceIndexes.get(faceIndex);
            if (id == INVALID_FACE_ID) {
                throw new IllegalArgumentException("The face is null");
            }
            // Recording the time marks the face as fetched, which keeps it out of the next
            // detection's phase-one release.
            faceTimestamps.put(id, System.currentTimeMillis());
            return id;
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait is reported to the caller as an invalid index.
            throw new IllegalArgumentException("Invalid face index");
        } finally {
            if (locked) detectLock.release();
        }
    }

    @Override
    public Rect getFaceRect(long faceId) {
        boolean locked = false;
        try {
            detectLock.acquire();
            locked = true;
            Face face = requireFace(faceId);
            // The SDK face's box fields are copied into a new Rect, so the caller cannot change
            // the cached face through it.
            return new Rect(face.left, face.top, face.right, face.bottom);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked) detectLock.release();
        }
        return null;
    }

    @Override
    public int getLiveness(long faceId) {
        boolean locked = false;
        try {
            detectLock.acquire();
            locked = true;
            Face face = requireFace(faceId);
            float liveness;
            try {
                liveness = FaceSDKHandler.getLiveness(face);
            } catch (FaceException e) {
                return 0;
            }
            // The float score is truncated toward zero, e.g. 0.97 becomes 0.
            return (int) liveness;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked) detectLock.release();
        }
        return 0;
    }

    @Override
    public int getAttribute(long faceId, int attributeType) {
        boolean locked = false;
        try {
            detectLock.acquire();
            locked = true;
            Face face = requireFace(faceId);
            switch (attributeType) {
            case 0:
                try {
                    // Any exception here, including one from a null result, maps to 0; so does an
                    // unknown attributeType.
                    return FaceSDKHandler.getAgeGenderAttribute(face).age;
                } catch (Exception e) {
                    return 0;
                }
            case 1:
                try {
                    return FaceSDKHandler.getAgeGenderAttribute(face).gender;
                } catch (Exception e) {
                    return 0;
                }
            case 2:
                float blur;
                try {
                    blur = FaceSDKHandler.getBlurAttribute(face);
                } catch (FaceException e) {
                    return 0;
                }
                // Blur is turned into a sharpness percentage, e.g. blur 0.25 gives 100 - 25 = 75.
                return (int) (100 - 100 * blur);
            default:
                return 0;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked) detectLock.release();
        }
        return 0;
    }

    @Override
    public float[] getPose(long faceId) {
        boolean locked = false;
        try {
            detectLock.acquire();
            locked = true;
            Face face = requireFace(faceId);
            float[] pose = new float[3];
            try {
                FacePose facePose = FaceSDKHandler.getPoseAttribute(face);
                // A null pose and a FaceException both give null; the array order is yaw, pitch,
                // roll.
                if (facePose == null) return null;
                pose[0] = facePose.yaw;
                pose[1] = facePose.pitch;
                pose[2] = facePose.roll;
                return pose;
            } catch (FaceException e) {
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked) detectLock.release();
        }
        return null;
    }

    @Override
    public byte[] getFaceImage(long faceId) {
        return null;
    }

    @Override
    public byte[] getFeature(long faceId) {
        boolean locked = false;
        try {
            detectLock.acquire();
            locked = true;
            Face face = requireFace(faceId);
            try {
                // The raw feature bytes from the SDK are meant for compareFeatures, registerFace
                // and identify.
                return FaceSDKHandler.extract(face);
            } catch (FaceException e) {
                return null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked) detectLock.release();
        }
        return null;
    }

    @Override
    public void releaseFace(long faceId) {
        boolean locked = false;
        try {
            detectLock.acquire();
            locked = true;
            // The timestamp is dropped before the id is checked, so an unknown id throws
            // IllegalArgumentException without touching the SDK.
            faceTimestamps.remove(faceId);
            Face face = faces.remove(faceId);
            if (face == null) throw new IllegalArgumentException("Invalid face context");
            try {
                FaceSDKHandler.releaseFace(face);
            } catch (FaceException e) {
                e.printStackTrace();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked) detectLock.release();
        }
    }

    @Override
    public int compareFeatures(byte[] featureA, byte[] featureB) {
        // Null or empty input gives 0 without calling the SDK.
        if (featureA == null || featureB == null || featureA.length == 0 || featureB.length == 0) return 0;
        float score;
        try {
            score = FaceSDKHandler.compare(featureA, featureB);
        } catch (FaceException e) {
            return 0;
        }
        // Truncated like the liveness score.
        return (int) score;
    }

    @Override
    public void release() {
        // Every cached face is handed back to the SDK before the maps are cleared. The group is
        // freed next and the SDK itself last; release takes neither lock.
        int faceCount = faces.size();
        for (int i = 0; i < faceCount; i++) {
            Face face = faces.valueAt(i);
            try {
                FaceSDKHandler.releaseFace(face);
            } catch (FaceException e) {
            }
        }
        faces.clear();

        faceTimestamps.clear();
        faceIndexes.clear();
        nameToId.clear();
        idToName.clear();

        groupIdSeed.set(0);
        if (faceGroup != null) {
            try {
                FaceSDKHandler.releaseFaceGroup(faceGroup);
            } catch (FaceException e) {
            }
            faceGroup = null;
        }

        FaceSDKHandler.release();
    }

    @Override
    public FaceMatch[] identify(byte[] featureData, int threshold, int maxResults) {
        boolean locked = false;
        try {
            groupLock.acquire();
            locked = true;
            FaceCompareResult result = null;
            try {
                // The SDK returns one best candidate, so at most one match is built.
                result = FaceSDKHandler.identifyFromFaceGroup(featureData, faceGroup);
            } catch (FaceException e) {
                return null;
            }
            if (result == null) {
                return null;
            }
            // The SDK score is scaled to 0–100 before comparing with threshold, e.g. 0.876 becomes
            // 87, which passes a threshold of 80.
            int score = (int) (result.score * 100);

            if (score >= threshold) {
                // result.idx is the group id given at registration; an id without a known name
                // yields null.
                String name = idToName.get(result.idx);
                if (TextUtils.isEmpty(name)) return null;
                FaceMatch match = new FaceMatch();
                match.setName(name);
                match.setScore(score);
                return new FaceMatch[] { match };
            }
            return null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (locked) groupLock.release();
        }
    }

    @Override
    public boolean registerFace(String name, byte[] featureData) {
        boolean inserted = false;
        boolean locked = false;
        try {
            groupLock.acquire();
            locked = true;
            // A known name keeps its id, and its old feature is removed from the group before the
            // new one is inserted, so each name has one entry.
            Long existingId = nameToId.get(name);
            Long id;
            if (existingId == null) {
                // A new name gets the next seed value, starting at 1 after a reset.
                long seed = groupIdSeed.incrementAndGet();
                id = seed;
            } else {
                id = existingId;
                try {
                    FaceSDKHandler.removeFaceGroup(existingId, faceGroup);
                } catch (FaceException e) {
                }
            }
            try {
                inserted = FaceSDKHandler.insertFaceGroup(featureData, id, faceGroup);
                if (inserted) {
                    // Both maps change only when the SDK insert succeeds.
                    nameToId.put(name, id);
                    idToName.put(id, name);
                }
            } catch (FaceException e) {
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked) groupLock.release();
        }
        return inserted;
    }

    @Override
    public boolean removeFace(String name) {
        boolean removed = false;
        boolean locked = false;
        try {
            groupLock.acquire();
            locked = true;
            Long faceId = nameToId.get(name);
            // An unknown name returns false without calling the SDK.
            if (faceId == null) return false;
            try {
                // The maps keep the name unless the SDK confirms the removal.
                removed = FaceSDKHandler.removeFaceGroup(faceId, faceGroup);
                if (removed) {
                    nameToId.remove(name);
                    idToName.remove(faceId);
                }
            } catch (FaceException e) {
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked) groupLock.release();
        }
        return removed;
    }

    @Override
    public boolean clearFaceGroup() {
        boolean cleared;
        boolean locked = false;
        try {
            groupLock.acquire();
            locked = true;
            try {
                // A FaceException returns false and leaves the maps as they were.
                cleared = FaceSDKHandler.resetFaceGroup(faceGroup);
            } catch (FaceException e) {
                return false;
            }
            // The local maps and the id seed are reset only when the SDK reset succeeds.
            if (cleared) {
                nameToId.clear();
                idToName.clear();
                groupIdSeed.set(0);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (locked) groupLock.release();
        }
        return cleared;
    }

    @Override
    public int getFaceGroupCount() {
        boolean locked = false;
        try {
            groupLock.acquire();
            locked = true;
            try {
                // The count comes from the SDK group rather than the local maps; a FaceException
                // or an interrupt gives 0.
                return FaceSDKHandler.getFaceGroupCount(faceGroup);
            } catch (FaceException e) {
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked) groupLock.release();
        }
        return 0;
    }
}
