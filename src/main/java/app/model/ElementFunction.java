/*
 * Functions an element can take: Custom, Dimmer or TW. ALL caches values().
 */
package app.model;

public enum ElementFunction {
    ElementFunctionCustom,
    ElementFunctionDimmer,
    ElementFunctionTW;

    public static final ElementFunction[] ALL = ElementFunction.values();
}
