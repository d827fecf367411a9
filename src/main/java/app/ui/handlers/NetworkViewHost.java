package app.ui.handlers;

import android.widget.GridView;

import app.model.Cell;
import app.model.Scene2;
import app.model.Unit;
import veldenia.ambi.ui.Casa;

import java.util.List;

/**
* Provides the grid, the cells and related objects of a page.
*/
public interface NetworkViewHost {
  /**
   * Provide the activity.
   */
  Casa getActivity();

  /**
   * Provide the adapter.
   */
  UnitViewMode getAdapter();

  /**
   * Column amount for the view.
   */
  int getColumnCount();

  /**
   * Provide the active controller.
   */
  UnitEditPage getController();

  /**
   * Provide the cells.
   */
  List<Cell> getCells();

  /**
   * Provide the grid that is used.
   */
  GridView getGridView();

  /**
   * Provide the network that is used.
   */
  Scene2 getNetwork();

  /**
   * Returns the data about network.
   */
  Unit getNetworkState();

  /**
   * Provide the presenter that is used.
   */
  TouchDispatcher getPresenter();

  /**
   * Whether the cell is selected.
   */
  boolean isSelected(Cell cell);

  /**
   * Set the mode.
   */
  void setMode(int index);
}
