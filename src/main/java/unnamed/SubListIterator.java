/*
 * Implements ListIterator over a SubList by index. cursor sits between elements, and last is the
 * index the latest next or previous returned. remove, set and add all go through the SubList, so
 * its contents and size stay the source of truth.
 */
package unnamed;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/** A list iterator over a SubList; changes made through it reach the SubList. */
public final class SubListIterator implements ListIterator {
    private final SubList list;
    private int cursor;
    /**
     * A value of -1 means no element may be removed or set; it starts here, and remove and add
     * reset it.
     */
    private int last = -1;

    public SubListIterator(int index, SubList list) {
        this.list = list;
        this.cursor = index;
    }

    @Override
    public boolean hasNext() {
        return cursor < list.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        last = cursor++;
        return list.get(last);
    }

    @Override
    public boolean hasPrevious() {
        return cursor > 0;
    }

    @Override
    public Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        last = --cursor;
        return list.get(last);
    }

    @Override
    public int nextIndex() {
        return cursor;
    }

    @Override
    public int previousIndex() {
        return cursor - 1;
    }

    @Override
    public void remove() {
        if (last < 0) {
            throw new IllegalStateException();
        }
        list.remove(last);
        // The cursor moves back to the removed slot so next returns the element that shifted into
        // it: after next returned index 2 (cursor 3), remove leaves the cursor at 2.
        cursor = last;
        last = -1;
    }

    @Override
    public void set(Object element) {
        if (last < 0) {
            throw new IllegalStateException();
        }
        list.set(last, element);
    }

    @Override
    public void add(Object element) {
        // Inserts before the cursor and steps past the new element, so a following next is
        // unaffected and previous returns the inserted one.
        list.add(cursor++, element);
        last = -1;
    }
}
