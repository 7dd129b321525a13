// Stand-in for osmdroid's ItemizedIconOverlay: keeps items, draws their markers, passes taps on a marker to a(int).
package org.osmdroid.views.a;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

import java.util.List;

public class b_2<Item extends e> extends Overlay {
    private final List<Item> items;

    public b_2(List<Item> list, b_3<Item> listener, Context context) {
        items = list;
    }

    /** onTap */
    protected boolean a(int index) {
        return false;
    }

    /** getItem */
    public Item b(int index) {
        return items.get(index);
    }

    /** addItem */
    public boolean a(Item item) {
        return items.add(item);
    }

    /** removeItem */
    public boolean b(Item item) {
        return items.remove(item);
    }

    /** removeAllItems */
    public void b() {
        items.clear();
    }

    @Override
    public void draw(Canvas canvas, MapView map) {
        Projection projection = map.getProjection_2();
        for (Item item : items) {
            item.draw(canvas, projection.toPixels(item.c()));
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView map) {
        Projection projection = map.getProjection_2();
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            if (item.bounds(projection.toPixels(item.c())).contains((int) event.getX(), (int) event.getY()) && a(i)) {
                return true;
            }
        }
        return false;
    }

    /** OnItemGestureListener */
    public interface b_3<T> {
    }
}
