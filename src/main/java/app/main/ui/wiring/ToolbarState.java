/*
 * Holds what a toolbar shows as fixed fields: an icon, a title, a ToolbarMenu.Config, and
 * ToolbarItem lists split into primary and secondary groups. The constructor keeps each argument
 * as given, with no null checks. The lists are stored by reference, not copied.
 */
package app.main.ui.wiring;

import android.graphics.drawable.Drawable;

import veldenia.ambi.core.view.toolbar.ToolbarMenu;

import java.util.List;

import ui.toolbar.item.ToolbarItem;

public final class ToolbarState {

    public final Drawable icon;
    public final String title;
    public final ToolbarMenu.Config menu;
    public final List<ToolbarItem> primaryItems;
    public final List<ToolbarItem> secondaryItems;

    public ToolbarState(Drawable icon,
                        String title,
                        ToolbarMenu.Config menu,
                        List<ToolbarItem> primaryItems,
                        List<ToolbarItem> secondaryItems) {

        this.icon = icon;

        this.title = title;

        this.menu = menu;

        this.primaryItems = primaryItems;

        this.secondaryItems = secondaryItems;
    }
}
