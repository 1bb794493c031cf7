/*
 * Metadata entry carrying a URL and an integer control code; toString prints them as
 * Ait(controlCode=…,url=…), with SupportFunctions.finishString adding the URL and closing bracket.
 */
package unnamed;

public final class AitEntry implements MetadataEntry {
    public final int controlCode;
    public final String url;

    /**
     * Takes the URL first and the control code second, which is the reverse of the field order.
     */
    public AitEntry(String url, int controlCode) {
        this.controlCode = controlCode;
        this.url = url;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Ait(controlCode=");
        builder.append(this.controlCode);
        builder.append(",url=");
        return SupportFunctions.finishString(builder, this.url, ")");
    }
}
