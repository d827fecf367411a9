/*
 * Reorders items by drag and drop. startDrag begins a drag with the row view's tag as local state.
 * On drop, onDrag moves that item within the getItems list, repeats the move among the views under
 * getLayout, then passes the list to saveOrder. Items and view tags are matched by identity rather
 * than equals(). A conditional scene item dropped on another takes over the target's condition.
 * While dragging, the pointer position goes to Utils.autoScroll along with the nearest ScrollView
 * ancestor.
 */
package app.ui.handlers;

import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.model.ConditionalSceneItem;
import app.model.Describable;
import app.model.SceneType;
import app.util.CasaLog;
import app.util.Utils;

import veldenia.ambi.ui.Casa;

import java.util.List;

public abstract class ItemDragListener implements View.OnDragListener {

	@Override
	public boolean onDrag(View v, DragEvent event) {
	    // Resolved for every event but only read on drop.
	    Object o = Utils.getDragItem(getActivity(), event);
	    boolean consumed = false;
	
		switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
				// Only ACTION_DRAG_STARTED returns true, which tells the framework this view wants
				// the rest of the drag's events.
				consumed = true;
				break;
			
			case DragEvent.ACTION_DRAG_ENTERED:
				break;
	
			case DragEvent.ACTION_DRAG_EXITED:
				break;
	
			case DragEvent.ACTION_DROP:
				if (v.getTag() instanceof Describable && o instanceof Describable) {
					Describable from = (Describable)o;
					Describable to = (Describable)v.getTag();
	                // Identity check, so dropping an item on its own row does nothing.
	                if (from != to) {

	                    List<? extends Describable> items = getItems();
	                    int fromIndex = indexOfIdentity(items, from);
	                    int toIndex = indexOfIdentity(items, to);
	                        
                        int correction = 0;

	                    boolean fromConditional = from instanceof ConditionalSceneItem;
	                    if (fromConditional) {
	                        ConditionalSceneItem fromItem = (ConditionalSceneItem)from;
	                        // Assumes the target is a ConditionalSceneItem whenever the dragged
	                        // item is one.
	                        ConditionalSceneItem toItem = (ConditionalSceneItem)to;
	                        if (fromItem.sceneType == SceneType.SceneTypeConditional) {
	                            fromItem.condition = toItem.condition;
	                            // Dropping onto a condition's root row that is not first shifts
	                            // the insert one slot earlier. For example, with the root at index
	                            // 2, the moved item is inserted at 1, just before the root.
	                            if (toItem.condition.rootCondition == to && toIndex > 0) {
	                                // up
	                                correction = 1;
	                            }
	                        }
	                    }

						CasaLog.info("moving from " + fromIndex + " to " + toIndex + " from=" + from + " to=" + to);

	                	// If either item is missing from the list, nothing moves and saveOrder is
	                	// not called.
	                	if (fromIndex != -1 && toIndex != -1) {
	                		// Indexes were taken before removal, so the item takes the target's
	                		// old slot. In [A,B,C,D,E], moving B onto E gives [A,C,D,E,B], and
	                		// moving E onto B gives [A,E,B,C,D].
	                		items.remove(fromIndex);
                            ((List)items).add(toIndex - correction, from);

                            LinearLayout layout = getLayout();
                            if (layout != null) {
                                // Only conditional-type scene items get the group-aware view
                                // placement below.
                                boolean toPut = fromConditional && ((ConditionalSceneItem) from).sceneType == SceneType.SceneTypeConditional;

                                View fr = layout.findViewWithTag(from);
                                if (fr != null && fr.getTag() != from) {
                                    // findViewWithTag matches by equals(), fall back to an identity search
                                    fr = findViewByTag(layout, from);
                                }
                                View tt = layout.findViewWithTag(to);
                                if (tt != null && tt.getTag() != to) {
                                    // same as above
                                    tt = findViewByTag(layout, to);
                                }

                                boolean isUp = toPut && ((ConditionalSceneItem)to).condition.rootCondition == to;

                                // Assumes the dragged row's view was found.
                                ViewManager parent = (ViewManager)fr.getParent();

                                ViewGroup newParent;
                                if (isUp) {
                                    // the target's group is the view right before the target's row
                                    ViewGroup ttParent = (ViewGroup)tt.getParent();
                                    // The sibling just before the target row must be a ViewGroup.
                                    newParent = (ViewGroup)ttParent.getChildAt(ttParent.indexOfChild(tt) - 1);
                                } else {
                                    newParent = (ViewGroup)tt.getParent();
                                }

                                // moving up appends to the end of the group
                                int toToIndex = isUp
                                        ? newParent.getChildCount() - (parent != newParent ? 0 : 1)
                                        : newParent.indexOfChild(tt);

                                // The view must be detached before it can be added elsewhere. For
                                // a move up within one group of 4 children, toToIndex is 3, which
                                // is the end once the row is removed.
                                parent.removeView(fr);
                                newParent.addView(fr, toToIndex);
                            }

	                		// Runs even when getLayout returns null, so the saved order can differ
	                		// from what is on screen.
	                		saveOrder(items);
						}
	                }
				}
				break;
	
			case DragEvent.ACTION_DRAG_ENDED:
				break;
	
			case DragEvent.ACTION_DRAG_LOCATION:
				// scroll the enclosing ScrollView while dragging near its edges
				ViewParent vp = v.getParent();
				// Walks up to the nearest ScrollView. With none, no scrolling happens.
				while (vp != null && !(vp instanceof ScrollView)) {
					vp = vp.getParent();
				}
				if (vp != null) {
					ScrollView sv = (ScrollView)vp;
		    		Rect vr = new Rect();
					v.getGlobalVisibleRect(vr);
					Rect svr = new Rect();
					sv.getGlobalVisibleRect(svr);
					// event.getY is relative to v, so adding vr.top makes it comparable with svr.
					// The 50 dp edge becomes pixels, for example 100 at density 2.
					Utils.autoScroll(sv, svr, (int)event.getY() + vr.top, Math.round(getActivity().getResources().getDisplayMetrics().density * 50.0f));
				}
				break;
		}
		
		return consumed;
	}

	public abstract List<? extends Describable> getItems();
    public abstract int getViewId();
    public abstract LinearLayout getLayout();
    public abstract void saveOrder(List<? extends Describable> items);
    public abstract Casa getActivity();

	/**
	 * Find a view with the given tag. Searches recursively in the given view hierarchy.
	 * @param v ViewGroup to search
	 * @param tag tag to look for
	 * @return the view that matched, or null.
	 */
	public static View findViewByTag(ViewGroup v, Object tag) {
		// Depth-first in child order, so the first match in that order wins.
		for (int i = 0, n = v.getChildCount(); i < n; i++) {
			View vc = v.getChildAt(i);
			if (vc.getTag() == tag) {
				return vc;
			} else if (vc instanceof ViewGroup) {
				View r = findViewByTag((ViewGroup)vc, tag);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	public static int indexOfIdentity(List items, Object o) {
		int index = items.indexOf(o);
		// indexOf matches by equals(). This rescans by identity only when the element found is a
		// different object.
		if (index != -1 && items.get(index) != o) {
			// equals() matched a different element, fall back on identity
			int i2 = 0;
			for (Object item : items) {
				if (item == o) {
					return i2;
				}
				i2++;
			}
		}
		return index;
	}

    public void startDrag(View owner) {
        // The horizontal position of the getViewId child inside owner becomes the shadow's touch
        // point.
        int dragOffset = (int)owner.findViewById(getViewId()).getX();
        if (!Utils.startDragAndDrop(getActivity(), owner, null, new OffsetDragShadowBuilder(owner, dragOffset), owner.getTag(), 0))
        {
            // The start call reported failure, so no drag is running.
            CasaLog.info(this + " started drag failed " + owner.getTag());
        }
    }

    public static final class OffsetDragShadowBuilder extends View.DragShadowBuilder {
        public final int offsetX;

        public OffsetDragShadowBuilder(View view, int offsetX) {
            super(view);
            this.offsetX = offsetX;
        }

        @Override
        public void onProvideShadowMetrics(android.graphics.Point outShadowSize, android.graphics.Point outShadowTouchPoint) {
            super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
            // Only x is replaced. The y coordinate keeps whatever the superclass set.
            outShadowTouchPoint.x = offsetX;
        }

    }
}
