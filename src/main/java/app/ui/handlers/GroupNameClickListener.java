package app.ui.handlers;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.model.Cell;
import app.model.CellType;
import app.util.Utils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
* Selects the group with the entered name, creating it when none exists.
*/
public final class GroupNameClickListener implements DialogInterface.OnClickListener {
  public final GroupPage page;
  public final EditText nameField;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    GroupPage page = this.page;
    EditText nameField = this.nameField;
    String name = nameField.getText().toString();
    // An invalid name leaves the cell list and currentCell unchanged.
    if (Utils.hasText(name)) {
      View view = null;
      boolean newCell = false;
      boolean found = false;

      // Find the group for given name
      List<Cell> cells = page.cells;
      Iterator<Cell> iter = cells.iterator();
      while (iter.hasNext()) {
        Cell cell = iter.next();
        // Exact, case-sensitive match; the first cell with the name wins, so later duplicates are
        // never picked.
        if (Objects.equals(cell.name, name)) {
          page.currentCell = cell;
          view = page.getCellView();
          newCell = false;
          found = true;
          break;
        }
      }

      // Create a new one
      if (!found) {
        page.currentCell = new Cell(page.network, CellType.CellTypeGroup);
        page.currentCell.setName(name);
        // The new group goes into page.cells itself, and the sort then moves it to wherever
        // NameComparator places it.
        cells.add(page.currentCell);
        Collections.sort(cells, NameComparator.INSTANCE);
        view = page.getCellView();
        newCell = true;
      }

      // Select
      page.selectCell(view, newCell);
    }
  }

  public GroupNameClickListener(GroupPage page, EditText nameField) {
    this.page = page;
    this.nameField = nameField;
  }
}
