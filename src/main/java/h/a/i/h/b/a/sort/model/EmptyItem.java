/*
 * Named item whose name is always null, because its only constructor passes null to Named.
 */
package h.a.i.h.b.a.sort.model;

public class EmptyItem extends Named {

    public EmptyItem() {

        super(null);
    }

}
