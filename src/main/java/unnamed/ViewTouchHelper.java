/*
 * Decides, for a touch on a view tree, whether the view under the finger sits at a scroll edge.
 * Each check first tests the view itself with canScrollUp or canScrollDown. If that does not
 * settle it, hitTestChild finds the visible child containing the touch, a copy of the event is
 * shifted into that child's coordinates, and the check repeats on the child. canScrollUp and
 * canScrollDown use the platform's canScrollVertically from API 14 and an older list or
 * scroll-offset check below it.
 */
package unnamed;

import android.graphics.PointF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class ViewTouchHelper {
    /**
     * Walks down the path of touched children. It returns false at the first visible view that can
     * still scroll up, and true when the path ends without one.
     */
    public static boolean isTouchAtTop(View view, MotionEvent event) {
        if (canScrollUp(view) && view.getVisibility() == View.VISIBLE) {
            return false;
        } else {
            MotionEvent childEvent;
            if (view instanceof ViewGroup && event != null) {
                ViewGroup group = (ViewGroup)view;

                // children are checked from the topmost one downwards
                for(int index = group.getChildCount(); index > 0; --index) {
                    View child = group.getChildAt(index - 1);
                    PointF offset = new PointF();
                    if (hitTestChild(group, child, event.getX(), event.getY(), offset)) {
                        // The caller's event is left untouched; the shifted copy carries
                        // child-local coordinates into the recursive call.
                        childEvent = MotionEvent.obtain(event);
                        childEvent.offsetLocation(offset.x, offset.y);
                        return isTouchAtTop(child, childEvent);
                    }
                }
            }

            return true;
        }
    }

    public static boolean isTouchAtBottom(View view, MotionEvent event) {
        // True only for a visible view that is scrolled away from its top and cannot scroll
        // further down. Otherwise it walks into the touched child, returning false when no child
        // is hit.
        if (!canScrollDown(view) && canScrollUp(view) && view.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            boolean result = false;
            MotionEvent childEvent;
            if (view instanceof ViewGroup && event != null) {
                ViewGroup group = (ViewGroup)view;
                int childCount = group.getChildCount();

                // Unlike isTouchAtTop, children are tried from the first index, so where siblings
                // overlap the lowest-drawn child wins.
                for(int index = 0; index < childCount; ++index) {
                    View child = group.getChildAt(index);
                    PointF offset = new PointF();
                    if (hitTestChild(group, child, event.getX(), event.getY(), offset)) {
                        childEvent = MotionEvent.obtain(event);
                        childEvent.offsetLocation(offset.x, offset.y);
                        return isTouchAtBottom(child, childEvent);
                    }
                }
            }

            return result;
        }
    }

    public static boolean isTouchInside(View view, MotionEvent event) {
        // Returns true at the first visible view on the touch path that can still scroll down, and
        // false when the path ends without one.
        if (canScrollDown(view) && view.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            boolean result = false;
            MotionEvent childEvent;
            if (view instanceof ViewGroup && event != null) {
                ViewGroup group = (ViewGroup)view;
                int childCount = group.getChildCount();

                for(int index = 0; index < childCount; ++index) {
                    View child = group.getChildAt(index);
                    PointF offset = new PointF();
                    if (hitTestChild(group, child, event.getX(), event.getY(), offset)) {
                        childEvent = MotionEvent.obtain(event);
                        childEvent.offsetLocation(offset.x, offset.y);
                        return isTouchInside(child, childEvent);
                    }
                }
            }

            return result;
        }
    }

    public static boolean canScrollUp(View view) {
        // Below API 14, a list can scroll up when its first visible item is past position 0 or its
        // first child's top is above the top padding; other views need a positive scrollY.
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                AbsListView listView = (AbsListView)view;
                return listView.getChildCount() > 0 && (listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0).getTop() < listView.getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }
        } else {
            return view.canScrollVertically(-1);
        }
    }

    public static boolean canScrollDown(View view) {
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                AbsListView listView = (AbsListView)view;
                // A list can scroll down when its last visible position is before the final item
                // or its last child's bottom extends past the height minus the bottom padding; an
                // empty list returns false.
                return listView.getChildCount() > 0 && (listView.getLastVisiblePosition() < listView.getCount() - 1 || listView.getChildAt(listView.getChildCount() - 1).getBottom() > listView.getHeight() - listView.getPaddingBottom());
            } else {
                return view.getScrollY() < 0;
            }
        } else {
            return view.canScrollVertically(1);
        }
    }

    /**
     * slop widens the bounds on every side. The point must be in the view's local coordinates, and
     * the right and bottom edges are excluded.
     */
    public static boolean isPointInView(View view, float x, float y, float slop) {
        float min = -slop;
        float width = (float)view.getWidth();
        float height = (float)view.getHeight();
        return x >= min && y >= min && x < width + slop && y < height + slop;
    }

    /**
     * Invisible and gone children never match. On a hit, outOffset receives the shift that maps
     * parent coordinates into the child's, for use with offsetLocation.
     */
    public static boolean hitTestChild(ViewGroup group, View child, float x, float y, PointF outOffset) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        } else {
            float[] point = new float[]{x, y};
            offsetPointToChild(group, child, point);
            boolean inside = isPointInView(child, point[0], point[1], 0.0F);
            if (inside && outOffset != null) {
                outOffset.set(point[0] - x, point[1] - y);
            }

            return inside;
        }
    }

    /**
     * Converts a point from the parent's coordinates to the child's local ones. For example, with
     * the parent scrolled by 100 and the child's top at 300, a touch at y 250 becomes 250 + 100 -
     * 300 = 50.
     */
    public static void offsetPointToChild(ViewGroup group, View child, float[] point) {
        point[0] += (float)(group.getScrollX() - child.getLeft());
        point[1] += (float)(group.getScrollY() - child.getTop());
    }
}
