/*
 * Three fixed integer constants, held as statics in an abstract class with no other members.
 */
package app.layout;

public abstract class ResourceIds {
    public static final int primaryLayoutRes = 2130968617;
    public static final int secondaryLayoutRes = 2130968759;
    public static final int tertiaryLayoutRes = 2130968794;
}
