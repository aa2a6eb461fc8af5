/*
 * Holds three mutable ints, but equality and hashing look only at the first two, so values that
 * differ only in the third compare equal and land in the same hash bucket.
 */
package com.meizu.watch.health;

public class IntTriple {
    private int first;
    private int second;
    private int third;

    public IntTriple() {
    }

    public IntTriple(int first, int second) {
        this.first = first;
        this.second = second;
        this.third = 0;
    }

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getThird() {
        return third;
    }

    // the third value is not part of equality
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntTriple that = (IntTriple) o;

        if (this.first != that.first) return false;
        if (this.second != that.second) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two compared fields as 31 * first + second, e.g. (2, 5) gives 67, so equal
        // instances always get equal hashes.
        int result = first;
        return 31 * result + second;
    }
}
