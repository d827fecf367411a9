/*
 * Base class holding one name that is set at construction and never changes. Subclasses may pass
 * null.
 */
package h.a.i.h.b.a.sort.model;

public class Named {

    public final String name;

    public Named(String name){

        this.name = name;
    }
}
