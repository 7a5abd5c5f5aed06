/*
 * A fixed-size cache of drawables keyed by string, kept in three parallel lists where one index
 * describes one entry. A generation counter marks entries stale in bulk: get only returns entries
 * stored during the current generation. Once twenty keys are held, each new key overwrites a slot
 * in round-robin order and recycles the evicted bitmap.
 */
package evderia.app.reader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class BitmapCache {
    /**
     * Next slot to evict once the cache is full; it walks 0 to 19 and wraps back to 0.
     */
    int recycleIndex = 0;
    int generation = 0;
    public final int capacity = 20;
    ArrayList<String> keys;
    ArrayList<Drawable> drawables;
    ArrayList<Integer> generations;
    public BitmapCache() {
        this.keys = new ArrayList<String>();
        drawables = new ArrayList<Drawable>();
        generations = new ArrayList<Integer>();
        generation = 0;
    }
    public Drawable get(String key) {
        int index = keys.indexOf(key);
        if(index == -1) return null;
        // Entries from an earlier generation stay in the lists until overwritten but read as
        // misses.
        if(generations.get(index) != generation) return null;
        return drawables.get(index);
    }
    public void nextGeneration() {
        generation++;
    }
    public void put(String key, Drawable drawable) {
        int index = keys.indexOf(key);
        // A known key is overwritten in place and re-tagged with the current generation, even if
        // it was stale.
        if(index != -1) {
            drawables.set(index, drawable);
            generations.set(index, generation);
        } else if(keys.size() < capacity) {
            keys.add(key);
            drawables.add(drawable);
            generations.add(generation);
        } else {
            // Example: with 20 keys held, the 21st new key takes slot 0, the 22nd slot 1, and the
            // 41st slot 0 again.
            if(recycleIndex >= capacity) recycleIndex = 0;
            Drawable oldDrawable = drawables.get(recycleIndex);
            // The evicted drawable must be a BitmapDrawable, or the cast on the next line throws.
            oldDrawable.setCallback(null);
            ((BitmapDrawable)oldDrawable).getBitmap().recycle();
            keys.set(recycleIndex, key);
            drawables.set(recycleIndex, drawable);
            generations.set(recycleIndex, generation);
            recycleIndex++;
        }
    }
    public void clear() {
        // Every held bitmap is recycled, so drawables handed out earlier must no longer be drawn.
        for(Drawable d : drawables) {
            d.setCallback(null);
            Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
            if(bitmap != null) bitmap.recycle();
        }
        drawables.clear();
        keys.clear();
        generations.clear();
    }
}
