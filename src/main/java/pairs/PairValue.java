/*
 * An immutable pair of two values, first and second.
 */
package pairs;

public final class PairValue<A, B> {
    public final A first;
    public final B second;

    public PairValue(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
