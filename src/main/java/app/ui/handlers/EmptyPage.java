package app.ui.handlers;

/**
 * Adds nothing to BasePageBase; a page with only the base behaviour.
 */
public class EmptyPage extends BasePageBase {
}
