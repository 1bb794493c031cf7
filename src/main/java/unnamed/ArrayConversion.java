package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

/** Collection.toArray for lists that implement List themselves. */
public final class ArrayConversion {
    private ArrayConversion() {
    }

    public static Object[] toArray(Collection collection) {
        return fillArray(collection, new Object[0]);
    }

    /** Fills array if it is large enough (null after the last element), else a new one of its type. */
    public static Object[] fillArray(Collection collection, Object[] array) {
        int size = collection.size();
        Object[] result = array.length >= size ? array : (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        Iterator it = collection.iterator();
        for (int index = 0; index < size; index++) {
            result[index] = it.next();
        }
        if (result.length > size) {
            result[size] = null;
        }
        return result;
    }
}
