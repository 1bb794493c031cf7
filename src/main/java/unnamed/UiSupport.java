package unnamed;

public final class UiSupport {
    /** The state a load-state callback holds after loading failed. */
    public static final ConstantState FAILED_STATE = new ConstantState(false);

    private UiSupport() {
    }

    /** Runs content in context with the changed flags. */
    public static void renderBlock(BlockOwner owner, BinaryFunction content, RenderContext context, int changed, int defaults) {
        content.invoke(context, changed);
    }
}
