package app.ui.handlers;

import app.model.Cell;

/**
 * Decides which cells a unit grid offers.
 */
public interface Predicate {
    boolean accept(Cell cell);
}
