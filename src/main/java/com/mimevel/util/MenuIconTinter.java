/*
 * Recolors the icons of a menu and every nested submenu, using colors read once from theme
 * attributes when constructed. Each icon is mutated and given an SRC_ATOP color filter whose color
 * depends on whether the item shows as an action button, is enabled and is checked. Call tintMenu
 * after the menu has its items.
 */
package com.mimevel.util;

import static com.mimevel.util.ids.StyleableAttrs.ATTR_ACTION_ICON_COLOR;
import static com.mimevel.util.ids.StyleableAttrs.ATTR_CHECKED_ACTION_COLOR;
import static com.mimevel.util.ids.StyleableAttrs.ATTR_DISABLED_ACTION_COLOR;
import static com.mimevel.util.ids.StyleableAttrs.ATTR_DISABLED_ICON_COLOR;
import static com.mimevel.util.ids.StyleableAttrs.ATTR_ICON_COLOR;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.mimevel.util.ids.StyleableAttrs;

/** Tints the icons of an options menu to the appropriate colors. */
public class MenuIconTinter {
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("ToolbarMenuColorHelper");

    private final int actionIconColor;
    private final int checkedActionColor;
    private final int disabledActionColor;
    private final int iconColor;
    private final int disabledIconColor;

    public MenuIconTinter(Context context) {
        // An attribute missing from the theme falls back to the literal ARGB default, and the
        // TypedArray is recycled right after reading.
        TypedArray a = context.obtainStyledAttributes(StyleableAttrs.OPTIONS_MENU_DEFAULTS);
        actionIconColor = a.getColor(ATTR_ACTION_ICON_COLOR, 0xFFFFFFFF);
        checkedActionColor = a.getColor(ATTR_CHECKED_ACTION_COLOR, 0xFFFFFF00);
        disabledActionColor = a.getColor(ATTR_DISABLED_ACTION_COLOR, 0xFFBDBDBD);
        iconColor = a.getColor(ATTR_ICON_COLOR, 0xFF757575);
        disabledIconColor = a.getColor(ATTR_DISABLED_ICON_COLOR, 0xFFd1d1d1);
        a.recycle();
    }

    private void tintItem(MenuItem item) {
        Drawable icon = getIconSafely(item);

        if (icon != null) {
            // Mutating first keeps the filter from changing other drawables that share this icon's
            // state.
            icon.mutate();
            icon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(iconColorFor(item), BlendModeCompat.SRC_ATOP));
        }

        // Submenus are walked even when the item itself has no icon.
        tintSubMenu(item);
    }

    private void tintSubMenu(MenuItem item) {
        if (item.hasSubMenu()) {
            SubMenu subMenu = item.getSubMenu();
            int numChildItems = subMenu.size();
            for (int i = 0; i < numChildItems; i++) {
                tintItem(subMenu.getItem(i));
            }
        }
    }

    private int iconColorFor(MenuItem item) {
        boolean enabled = item.isEnabled();
        // Checked state only counts for checkable items, and only action buttons have a checked
        // color; other items use just the enabled and disabled colors.
        boolean checked = item.isCheckable() && item.isChecked();

        if (isActionMenuItem(item)) {
            return enabled ? (checked ? checkedActionColor : actionIconColor) : disabledActionColor;
        } else {
            return enabled ? iconColor : disabledIconColor;
        }
    }

    private Drawable getIconSafely(MenuItem item) {
        // An icon resource that can't be found is logged and treated as no icon, so the remaining
        // items still get tinted.
        try {
            return item.getIcon();
        } catch (Resources.NotFoundException e) {
            LOG.error("Error retrieving icon", e);
            return null;
        }
    }

    @SuppressLint("RestrictedApi")
    private boolean isActionMenuItem(MenuItem item) {
        // Action-button status is read from appcompat's internal menu item class, and any other
        // MenuItem implementation counts as a non-action item.
        return (item instanceof androidx.appcompat.view.menu.MenuItemImpl)
                && ((androidx.appcompat.view.menu.MenuItemImpl) item).isActionButton();
    }

    /**
     * Colors reflect each item's state at call time, so call again after changing enabled or
     * checked states.
     */
    public void tintMenu(Menu menu) {
        int numItems = menu.size();

        for (int i = 0; i < numItems; i++) {
            tintItem(menu.getItem(i));
        }
    }
}
