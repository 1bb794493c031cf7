package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Encodings {
    /** The GIF signature and block names are plain ASCII. */
    public static final Charset DEFAULT = StandardCharsets.US_ASCII;

    private Encodings() {
    }
}
