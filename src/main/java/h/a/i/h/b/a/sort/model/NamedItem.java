/*
 * Named subtype that adds nothing. Its constructor only passes the name to Named.
 */
package h.a.i.h.b.a.sort.model;

public class NamedItem extends Named {

    public NamedItem(String name) {
        super(name);
    }
}
