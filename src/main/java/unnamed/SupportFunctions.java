package unnamed;

public final class SupportFunctions {
    private SupportFunctions() {
    }

    public static String finishString(StringBuilder builder, String value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** One step of a 31-based hash: folds value into the running hash seed, then multiplies. */
    public static int hashFloat(float value, int seed, int multiplier) {
        return (Float.hashCode(value) + seed) * multiplier;
    }
}
