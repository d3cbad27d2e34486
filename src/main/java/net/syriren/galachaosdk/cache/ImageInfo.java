/*
 * Mutable request record for RemoteImageCache.getImage; the same object comes back to the listener
 * on success or failure, so replies can be matched to requests.
 */
package net.syriren.galachaosdk.cache;

/**
 * One image to fetch: the cache key (a user's sequence ID, or the URL itself), its URL, the
 * listener told when it arrives, and whether it was updated so that a fresh copy must be fetched.
 */
public class ImageInfo {
    public String key;
    public String url;
    public ImageCacheListener listener;
    public boolean updated;

    public ImageInfo(String key, String url) {
        this.key = key;
        this.url = url;
    }
}
