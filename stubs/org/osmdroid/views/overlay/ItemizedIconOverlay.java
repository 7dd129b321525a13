// Stand-in for osmdroid's ItemizedIconOverlay: keeps items, draws their markers, passes taps on a marker to onTap(int).
package org.osmdroid.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

import java.util.List;

public class ItemizedIconOverlay<Item extends OverlayItem> extends Overlay {
    private final List<Item> items;

    public ItemizedIconOverlay(List<Item> list, OnItemGestureListener<Item> listener, Context context) {
        // The listener and context are ignored, so taps reach only an overriding onTap, unlike
        // osmdroid, which passes item taps to the listener.
        items = list;
    }

    protected boolean onTap(int index) {
        return false;
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    public boolean addItem(Item item) {
        return items.add(item);
    }

    public boolean removeItem(Item item) {
        return items.remove(item);
    }

    public void removeAllItems() {
        items.clear();
    }

    @Override
    public void draw(Canvas canvas, MapView map) {
        Projection projection = map.getProjection();
        for (Item item : items) {
            item.draw(canvas, projection.toPixels(item.getPoint()));
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView map) {
        Projection projection = map.getProjection();
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            if (item.bounds(projection.toPixels(item.getPoint())).contains((int) event.getX(), (int) event.getY()) && onTap(i)) {
                return true;
            }
        }
        return false;
    }

    public interface OnItemGestureListener<T> {
    }
}
