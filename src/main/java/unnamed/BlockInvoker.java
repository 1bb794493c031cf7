/*
 * Two-argument callback that, when called with a RenderContext and an Integer, runs
 * UiSupport.renderBlock again for its owner with the content, changed flags and defaults it
 * captured.
 */
package unnamed;

public final class BlockInvoker implements BinaryFunction {
    public final BinaryFunction $content;
    public final int $$default;
    public final int $$changed;
    public final BlockOwner this$0;

    public BlockInvoker(BlockOwner owner, BinaryFunction content, int changed, int defaults) {
        this.this$0 = owner;
        this.$content = content;
        this.$$changed = changed;
        this.$$default = defaults;
    }

    @Override // unnamed.BinaryFunction
    public final Object invoke(Object obj, Object obj2) {
        RenderContext context = (RenderContext) obj;
        ((Integer) obj2).intValue();
        // The Integer argument is unboxed but not used; bit 0 is ORed into the captured changed
        // flags before they pass through ChangeFlags.update.
        UiSupport.renderBlock(this.this$0, this.$content, context, ChangeFlags.update(this.$$changed | 1), this.$$default);
        return UnitValue.INSTANCE;
    }
}
