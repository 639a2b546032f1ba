/*
 * A plain, mutable holder for one entry's description, title, subtitle and icon, with no behaviour
 * beyond getters and setters.
 */
package app.model;

import android.graphics.drawable.Drawable;

/**
 * The fields are public and also wrapped by accessors, so direct writes and setters change the
 * same state. Nothing is validated, and every field starts null.
 */
public class MenuItem {
    public String description;
    public String title;
    public Drawable icon;
    public String subtitle;

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
