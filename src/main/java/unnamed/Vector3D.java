/*
 * Three-component float vector with x, y and z as components 0, 1 and 2. Reading any other index
 * gives 0, and writing to one is ignored. newVector makes a new zeroed vector of the same type,
 * and reset zeroes this one in place. equals requires another Vector3D whose three components are
 * == to these.
 */
package unnamed;

public final class Vector3D extends VectorBase {
    public float x;
    public float y;
    public float z;

    public Vector3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public final float getComponent(int i) {
        if (i == 0) {
            return this.x;
        }
        if (i == 1) {
            return this.y;
        }
        if (i != 2) {
            return 0.0f;
        }
        return this.z;
    }

    @Override
    public final int getSize() {
        return 3;
    }

    @Override
    public final VectorBase newVector() {
        return new Vector3D(0.0f, 0.0f, 0.0f);
    }

    @Override
    public final void reset() {
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
    }

    @Override
    public final void setComponent(float f, int i) {
        if (i == 0) {
            this.x = f;
        } else if (i == 1) {
            this.y = f;
        } else {
            if (i != 2) {
                return;
            }
            this.z = f;
        }
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof Vector3D) {
            Vector3D vector3D = (Vector3D) obj;
            return vector3D.x == this.x && vector3D.y == this.y && vector3D.z == this.z;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Starts from x's hash times 31, folds in y through hashFloat, then adds z's hash.
        return Float.hashCode(this.z) + SupportFunctions.hashFloat(this.y, Float.hashCode(this.x) * 31, 31);
    }

    @Override
    public final String toString() {
        return "AnimationVector3D: v1 = " + this.x + "" + this.y + "" + this.z;
    }
}
