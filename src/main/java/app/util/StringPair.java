/*
 * An immutable pair of two strings set once in the constructor; either may be null.
 */
package app.util;

public class StringPair {
    private final String second;
    private final String first;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
