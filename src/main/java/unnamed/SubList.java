/*
 * Presents the range from start to end of a backing list as a List of its own, translating every
 * index by start. Inserts and removals go through the backing list and adjust end, so the view
 * keeps covering the same elements; changes made to the backing list directly do not update end.
 * Views made by subList wrap this view, so their edits also move this view's end.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class SubList implements List, MutableListMarker {
    public final List list;
    public final int start;
    /**
     * Exclusive end index in the backing list; start never changes, so end is the only bound that
     * moves.
     */
    public int end;

    public SubList(int offset, int end, List list) {
        this.list = list;
        this.start = offset;
        this.end = end;
    }

    @Override
    public final void add(int index, Object element) {
        this.list.add(index + this.start, element);
        this.end++;
    }

    @Override
    public final boolean add(Object obj) {
        int index = this.end++;
        this.list.add(index, obj);
        return true;
    }

    @Override
    public final boolean addAll(int i, Collection collection) {
        this.list.addAll(i + this.start, collection);
        this.end = collection.size() + this.end;
        return collection.size() > 0;
    }

    @Override
    public final boolean addAll(Collection collection) {
        this.list.addAll(this.end, collection);
        this.end = collection.size() + this.end;
        return collection.size() > 0;
    }

    @Override
    public final void clear() {
        // Removes from the last element back to start, so each removal leaves the indices still to
        // visit unchanged. Example: start 2 and end 5 remove backing indices 4, 3 and 2, leaving
        // end at 2.
        int index = this.end - 1;
        int first = this.start;
        if (first <= index) {
            do {
                this.list.remove(index);
                if (index == first) {
                    break;
                } else {
                    index--;
                }
            } while (true);
        }
        this.end = first;
    }

    @Override
    public final boolean contains(Object obj) {
        int limit = this.end;
        for (int index = this.start; index < limit; index++) {
            if (Equality.areEqual(this.list.get(index), obj)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Object get(int index) {
        // The index is relative to the view and is checked against the view before it is
        // translated.
        SubListChecks.checkIndex(index, this);
        return this.list.get(index + this.start);
    }

    @Override
    public final int indexOf(Object obj) {
        int limit = this.end;
        int first = this.start;
        for (int index = first; index < limit; index++) {
            if (Equality.areEqual(this.list.get(index), obj)) {
                // The result is relative to start: a match at backing index 7 with start 5 returns
                // 2.
                return index - first;
            }
        }
        return -1;
    }

    @Override
    public final boolean isEmpty() {
        return this.end == this.start;
    }

    @Override
    public final Iterator iterator() {
        return new SubListIterator(0, this);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        int index = this.end - 1;
        int first = this.start;
        if (first <= index) {
            while (!Equality.areEqual(this.list.get(index), obj)) {
                if (index == first) {
                    return -1;
                }
                index--;
            }
            return index - first;
        }
        return -1;
    }

    @Override
    public final ListIterator listIterator() {
        return new SubListIterator(0, this);
    }

    @Override
    public final ListIterator listIterator(int index) {
        return new SubListIterator(index, this);
    }

    @Override
    public final Object remove(int index) {
        SubListChecks.checkIndex(index, this);
        Object removed = this.list.remove(index + this.start);
        this.end--;
        return removed;
    }

    @Override
    public final boolean remove(Object obj) {
        int limit = this.end;
        for (int index = this.start; index < limit; index++) {
            List backing = this.list;
            // Only the first match is removed, and the search ends there.
            if (Equality.areEqual(backing.get(index), obj)) {
                backing.remove(index);
                this.end--;
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        // Each element of the collection removes at most one occurrence; the result compares end
        // before and after.
        int previousEnd = this.end;
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            remove(it.next());
        }
        return previousEnd != this.end;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        int previousEnd = this.end;
        // Walks backward, so removing an element does not shift the indices still to be tested.
        int index = previousEnd - 1;
        int first = this.start;
        if (first <= index) {
            while (true) {
                List backing = this.list;
                if (!collection.contains(backing.get(index))) {
                    backing.remove(index);
                    this.end--;
                }
                if (index == first) {
                    break;
                }
                index--;
            }
        }
        return previousEnd != this.end;
    }

    @Override
    public final Object set(int index, Object element) {
        SubListChecks.checkIndex(index, this);
        return this.list.set(index + this.start, element);
    }

    @Override
    public final int size() {
        return this.end - this.start;
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        SubListChecks.checkRange(fromIndex, toIndex, this);
        // The new view takes fromIndex and toIndex relative to this view and uses this view as its
        // backing list.
        return new SubList(fromIndex, toIndex, this);
    }

    @Override
    public final Object[] toArray() {
        return ArrayConversion.toArray(this);
    }

    @Override
    public final Object[] toArray(Object[] array) {
        return ArrayConversion.fillArray(this, array);
    }
}
