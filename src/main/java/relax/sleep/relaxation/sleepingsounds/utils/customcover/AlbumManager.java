/*
 * Scans the device's external image store through MediaStore and groups the rows into ImageBucket
 * objects, one per bucket ID. It also builds a "recent" bucket that holds the newest images.
 * getBuckets drives the work: it calls loadBuckets, which clears and refills the shared buckets
 * map and the recentBucket field. It then copies the map's values into a list, sorts them by name
 * and puts the recent bucket first. The single instance is shared, so every getBuckets call
 * replaces the state the previous call built.
 */
package relax.sleep.relaxation.sleepingsounds.utils.customcover;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zhengo.zhengo.sleep.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.Logger2;

/**
 * 图片管理类
 */
public class AlbumManager {
    /**
     * Created from the application context, so the cached instance does not hold on to whatever
     * context the first caller passed.
     */
    private static AlbumManager instance;
    /**
     * Keyed by MediaStore bucket ID and cleared at the start of each load.
     */
    private HashMap<String, ImageBucket> buckets = new HashMap<String, ImageBucket>();
    private ContentResolver contentResolver;
    private ImageBucket recentBucket;
    private Context context;

    private AlbumManager(Context context) {
        contentResolver = context.getContentResolver();
        this.context = context;
    }

    public static AlbumManager getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumManager(context.getApplicationContext());
        }

        return instance;
    }

    private void loadBuckets() {
        buckets.clear();
        recentBucket = new ImageBucket();
        recentBucket.images = new ArrayList<>();
        recentBucket.bucketName = context.getString(R.string.recent);
        // Rows come back newest first, so each bucket's image list is ordered by descending
        // modification date and the first rows feed the recent bucket.
        String sortColumn = MediaStore.Images.Media.DATE_MODIFIED;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, sortColumn};

        Cursor cursor = null;

        try {
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, sortColumn + " desc");

            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int bucketNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int count = 0;
                do {
                    String id = cursor.getString(idIndex);
                    String path = cursor.getString(dataIndex);
                    String bucketName = cursor.getString(bucketNameIndex);
                    String bucketId = cursor.getString(bucketIdIndex);

                    // Rows sharing a bucket ID land in one bucket; three rows with the same ID
                    // give one bucket with imageCount 3.
                    ImageBucket bucket = buckets.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        buckets.put(bucketId, bucket);
                        bucket.images = new ArrayList<>();
                        bucket.bucketName = bucketName;
                        bucket.bucketId = bucketId;
                    }
                    bucket.imageCount++;
                    ImageItem imageItem = new ImageItem();
                    imageItem.setId(id);
                    imageItem.setPath(path);
                    bucket.images.add(imageItem);

                    // 最近照片最多取50张
                    int maxRecent = 50;
                    // count runs across all rows, not per bucket, so the recent bucket gets the 50
                    // newest images overall. Those images appear twice, as separate ImageItem
                    // objects in their own bucket and in recent.
                    if (count < maxRecent) {
                        recentBucket.imageCount++;
                        ImageItem recentItem = new ImageItem();
                        recentItem.setId(id);
                        recentItem.setPath(path);
                        recentBucket.images.add(recentItem);
                        count++;
                    }
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            // The exception is only logged, so the buckets keep whatever rows were read before the
            // failure.
            Logger2.log(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each call queries MediaStore again rather than reusing earlier results.
     */
    public List<ImageBucket> getBuckets() {
        loadBuckets();

        List<ImageBucket> result = new ArrayList<>();
        Iterator<Map.Entry<String, ImageBucket>> iterator = buckets.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ImageBucket> entry = iterator.next();
            ImageBucket bucket = entry.getValue();
            result.add(bucket);
        }
        // With no images the result is empty and the recent bucket is not added.
        if (result.size() > 0) {
            Collections.sort(result, new BucketComparator());
            result.add(0, recentBucket);
        }

        return result;
    }

    /**
     * Null names sort first, then names compare case-insensitively in reverse, so "Camera" sorts
     * after "Screenshots".
     */
    class BucketComparator implements Comparator<ImageBucket> {
        @Override
        public int compare(ImageBucket lhs, ImageBucket rhs) {
            String lhsName = lhs.bucketName;
            String rhsName = rhs.bucketName;
            if (lhsName == null && rhsName == null) {
                return 0;
            }
            if (lhsName == null) {
                return -1;
            }
            if (rhsName == null) {
                return 1;
            }
            return rhsName.compareToIgnoreCase(lhsName);
        }
    }
}
