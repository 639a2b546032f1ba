/*
 * A plain bean with a title and an icon resource id, which stay null and 0 until set.
 */
package model;

/**
 * One row of the slide menu: its title and its icon's drawable resource id. The menu tells rows
 * apart by the icon id.
 */
public class MenuItem {
    private String title;
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
