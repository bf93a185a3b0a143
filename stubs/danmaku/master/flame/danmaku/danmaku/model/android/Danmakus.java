// Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster), which no registry here serves: danmakus kept in time order.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

/**
 * A time-sorted list here, so the same item can be added twice, unlike DanmakuFlameMaster's sorted
 * set, which rejects a duplicate.
 */
public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> items = new ArrayList<>();

    public Danmakus() {
    }

    public synchronized boolean addItem(BaseDanmaku item) {
        if (item == null) {
            return false;
        }
        int i = items.size();
        while (i > 0 && items.get(i - 1).getTime() > item.getTime()) {
            i--;
        }
        items.add(i, item);
        return true;
    }

    public synchronized boolean removeItem(BaseDanmaku item) {
        return items.remove(item);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized void clear() {
        items.clear();
    }

    /** A snapshot copy, safe to iterate while items are added. */
    @Override
    public synchronized Collection<BaseDanmaku> getCollection() {
        return new ArrayList<>(items);
    }
}
