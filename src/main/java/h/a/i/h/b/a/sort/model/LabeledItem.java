/*
 * Named subtype that adds nothing. Its constructor only passes the name to Named.
 */
package h.a.i.h.b.a.sort.model;

public class LabeledItem extends Named {

    public LabeledItem(String name) {
        super(name);
    }
}
