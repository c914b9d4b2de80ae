package sk.quanorix.era.g2webconsole.server.modules.file;

import com.google.protobuf.ByteString;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Objects of one session kept on the server under an id, such as uploaded files and files ready
 * for download. A single-use object is removed when it is retrieved.
 */
public class ObjectContainer {

  private static class Stored {
    final Object object;
    final boolean singleUse;

    Stored(Object object, boolean singleUse) {
      this.object = object;
      this.singleUse = singleUse;
    }
  }

  private final Map<Long, Stored> objects = new ConcurrentHashMap<>();
  private final AtomicLong lastId = new AtomicLong();

  /** @return the id under which the object is stored */
  public Long storeObject(Object object, long size, boolean singleUse) {
    Long id = lastId.incrementAndGet();
    objects.put(id, new Stored(object, singleUse));
    return id;
  }

  /** @return the object stored under {@code id}, or null for an unknown id */
  public Object retrieveObject(Long id) {
    Stored stored = id == null ? null : objects.get(id);
    if (stored == null || (stored.singleUse && !objects.remove(id, stored))) {
      return null;
    }
    return stored.object;
  }

  /** Stores {@code data} as a file for one download. */
  public Long storeForSingleDownload(ByteString data) {
    return storeObject(new DownloadCachedFile(data, null), data.size(), true);
  }
}
