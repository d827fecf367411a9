/*
 * Implemented by items that keep an integer ordering position that can be read and changed.
 */
package app.model;

public interface PositionedItem {
    int getPosition2();
    void setPosition(int position, boolean animate);
}
