/*
 * Routes touches on an edit page. On a touch down, outside normal view mode and with the control
 * visible, the first visible dispatcher target whose on-screen rect holds the point gets the click
 * and the touch is consumed. For group cells, the event then goes to the active touch handler and
 * is consumed unless it landed on the group view; all else returns false.
 */
package app.ui.handlers;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import app.model.CellType;
import veldenia.ambi.ui.Casa;

public final class TouchDismissListener implements View.OnTouchListener {

	public final UnitEditPage page;

	public TouchDismissListener(UnitEditPage page) {
		this.page = page;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		boolean result = true;

		// Action 0 is MotionEvent.ACTION_DOWN.
		if (page.viewMode != UnitViewMode.UnitViewModeNormal && Casa.instance.ui.isControlVisible() && event.getAction() == 0) {
			Rect rectV18 = new Rect();
			int rawX = (int) event.getRawX();
			int rawY = (int) event.getRawY();

			view.getGlobalVisibleRect(rectV18);

			for (TouchDispatcher touch : page.touchDispatcher.getTargets()) {
				View touchView = touch.target;

				if (touchView != null && touchView.getVisibility() == View.VISIBLE) {
					touchView.getGlobalVisibleRect(rectV18, new Point());

					// older platforms report a clipped rect, so rebuild it from the view size
					if (Build.VERSION.SDK_INT < 23) {
						rectV18.top = rectV18.bottom - touchView.getHeight();
						rectV18.right = rectV18.left + touchView.getWidth();
					}
					if (rectV18.contains(rawX, rawY)) {
						touch.onClick(touchView);
						return result;
					}
				}
			}
		}

		if (page.cell != null && page.cell.type == CellType.CellTypeGroup) {
			if (page.activeTouch != null) {
				page.activeTouch.onTouch(view, event);
			}
			if (view != page.groupView) {
				return result;
			}
		}

		return false;
	}
}
