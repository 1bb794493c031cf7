package unnamed;

/** The owner a composed block belongs to. */
public interface BlockOwner {
}
