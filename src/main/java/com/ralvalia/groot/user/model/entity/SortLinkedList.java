/*
 * A LinkedList that, once built with a comparator, re-sorts the whole list after each insert or
 * set, so the index passed in does not decide where an element ends up. Without a comparator every
 * override simply delegates and startSort does nothing. With one, the change runs under the list's
 * own monitor and startSort then sorts under that monitor again. Reads and removals are inherited
 * unchanged and take no lock.
 */
package com.ralvalia.groot.user.model.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class SortLinkedList<T> extends LinkedList<T> {
    /**
     * Assigned only in constructors and never changed afterwards, so whether the list sorts is
     * fixed at construction.
     */
    private Comparator<T> comparator = null;

    public SortLinkedList() {
    }

    public SortLinkedList(Collection<? extends T> c) {
        super(c);
    }

    public SortLinkedList(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    /**
     * comparator is assigned only after super(c) returns and nothing here sorts, so the initial
     * elements stay in c's order until the next insert or set.
     */
    public SortLinkedList(Collection<? extends T> c, Comparator<T> comparator) {
        super(c);
        this.comparator = comparator;
    }

    /**
     * finally makes the sort run even when the insert throws; the list is unchanged then, so the
     * sort only reorders existing elements.
     */
    @Override
    public boolean add(T bleScanResult) {
        try {
            if (comparator == null) {
                return super.add(bleScanResult);
            }
            synchronized (this) {
                return super.add(bleScanResult);
            }
        } finally {
            startSort();
        }
    }

    /**
     * location only matters until the sort: with natural order, [1, 3] plus add(0, 5) becomes [5,
     * 1, 3], then [1, 3, 5].
     */
    @Override
    public void add(int location, T bleScanResult) {
        try {
            if (comparator == null) {
                super.add(location, bleScanResult);
            } else {
                synchronized (this) {
                    super.add(location, bleScanResult);
                }
            }
        } finally {
            startSort();
        }
    }

    /**
     * A batch sorts once for all of c, whereas adding the same items one by one sorts n times.
     */
    @Override
    public boolean addAll(Collection<? extends T> c) {
        try {
            if (comparator == null) {
                return super.addAll(c);
            }
            synchronized (this) {
                return super.addAll(c);
            }
        } finally {
            startSort();
        }
    }

    @Override
    public boolean addAll(int location, Collection<? extends T> c) {
        try {
            if (comparator == null) {
                return super.addAll(location, c);
            }
            synchronized (this) {
                return super.addAll(location, c);
            }
        } finally {
            startSort();
        }
    }

    /**
     * With a comparator, addFirst gives no guarantee of front position; the element lands wherever
     * the sort puts it.
     */
    @Override
    public void addFirst(T bleScanResult) {
        try {
            if (comparator == null) {
                super.addFirst(bleScanResult);
            } else {
                synchronized (this) {
                    super.addFirst(bleScanResult);
                }
            }
        } finally {
            startSort();
        }
    }

    @Override
    public void addLast(T bleScanResult) {
        try {
            if (comparator == null) {
                super.addLast(bleScanResult);
            } else {
                synchronized (this) {
                    super.addLast(bleScanResult);
                }
            }
        } finally {
            startSort();
        }
    }

    @Override
    public boolean offer(T bleScanResult) {
        try {
            if (comparator == null) {
                return super.offer(bleScanResult);
            }
            synchronized (this) {
                return super.offer(bleScanResult);
            }
        } finally {
            startSort();
        }
    }

    @Override
    public boolean offerFirst(T bleScanResult) {
        try {
            if (comparator == null) {
                return super.offerFirst(bleScanResult);
            }
            synchronized (this) {
                return super.offerFirst(bleScanResult);
            }
        } finally {
            startSort();
        }
    }

    @Override
    public boolean offerLast(T bleScanResult) {
        try {
            if (comparator == null) {
                return super.offerLast(bleScanResult);
            }
            synchronized (this) {
                return super.offerLast(bleScanResult);
            }
        } finally {
            startSort();
        }
    }

    /**
     * push inserts at the head like addFirst, so under a comparator it is re-sorted in the same
     * way and does not behave as a stack top.
     */
    @Override
    public void push(T bleScanResult) {
        try {
            if (comparator == null) {
                super.push(bleScanResult);
            } else {
                synchronized (this) {
                    super.push(bleScanResult);
                }
            }
        } finally {
            startSort();
        }
    }

    /**
     * Returns the element previously at location; after the sort the new element may sit at a
     * different index, so location cannot be used to read it back.
     */
    @Override
    public T set(int location, T bleScanResult) {
        try {
            if (comparator == null) {
                return super.set(location, bleScanResult);
            }
            synchronized (this) {
                return super.set(location, bleScanResult);
            }
        } finally {
            startSort();
        }
    }

    /**
     * This sort runs under the same lock that guards the insertion. Every call
     * sorts all n elements.
     */
    private void startSort() {
        // Collections.sort is stable, so elements the comparator rates equal keep their current
        // relative order, and one inserted at the front stays ahead of its equals. The monitor is
        // released when the insert's synchronized block ends and is taken again here, so insert
        // and sort are two separate locked steps. The sort writes back through a ListIterator
        // rather than the overridden set(int, T), so it does not call startSort again.
        if (comparator != null) {
            synchronized (this) {
                Collections.sort(this, comparator);
            }
        }
    }
}
