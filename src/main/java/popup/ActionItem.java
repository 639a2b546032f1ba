/*
 * An immutable pair of an action id and an icon drawable resource id, both fixed at construction.
 */
package popup;

/**
 * One icon of an ActionPopup. The id tells the listener which item was tapped.
 */
public class ActionItem {
    private final int actionId;
    private final int icon;

    public ActionItem(int actionId, int icon) {
        this.actionId = actionId;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public int getIcon() {
        return icon;
    }
}
