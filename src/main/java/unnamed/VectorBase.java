package unnamed;

/** A fixed-size vector of floats that animations interpolate component by component. */
public abstract class VectorBase {
    public abstract float getComponent(int i);

    public abstract int getSize();

    public abstract VectorBase newVector();

    public abstract void reset();

    public abstract void setComponent(float f, int i);
}
