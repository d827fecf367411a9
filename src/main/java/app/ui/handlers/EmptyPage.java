package app.ui.handlers;

/**
 * Adds nothing to BasePage; a page with only the base behaviour.
 */
public class EmptyPage extends BasePage {
}
