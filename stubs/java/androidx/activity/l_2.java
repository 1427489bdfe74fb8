package androidx.activity;

/**
 * Stand-in for a minified library class that MapUtilsKt extends and that no served androidx
 * package holds under this name. s(int) gives the capacity a hash map needs to take that many
 * entries without growing at the default load factor of 0.75.
 */
public class l_2 {
    public static int s(int expectedSize) {
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            return (int) (expectedSize / 0.75F + 1.0F);
        }
        return Integer.MAX_VALUE;
    }
}
