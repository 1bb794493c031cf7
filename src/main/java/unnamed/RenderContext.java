package unnamed;

/** The context a composed block renders in. */
public interface RenderContext {
}
