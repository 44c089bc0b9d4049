package JalvoMex;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide cache key part made of a file's mime type, modification time and orientation, so that a
 * changed file is not served from the cache.
 */
public class MediaStoreSignature implements Key {
    private final String mimeType;
    private final long dateModified;
    private final int orientation;

    public MediaStoreSignature(String mimeType, long dateModified, int orientation) {
        this.mimeType = mimeType == null ? "" : mimeType;
        this.dateModified = dateModified;
        this.orientation = orientation;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaStoreSignature)) {
            return false;
        }
        MediaStoreSignature other = (MediaStoreSignature) o;
        return dateModified == other.dateModified && orientation == other.orientation && mimeType.equals(other.mimeType);
    }

    @Override
    public int hashCode() {
        int result = mimeType.hashCode();
        result = 31 * result + (int) (dateModified ^ (dateModified >>> 32));
        return 31 * result + orientation;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        byte[] data = ByteBuffer.allocate(12).putLong(dateModified).putInt(orientation).array();
        messageDigest.update(data);
        messageDigest.update(mimeType.getBytes(CHARSET));
    }
}
