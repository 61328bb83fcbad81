/*
 * Sort key for candidate recommendation ids, ordering them by downloaded flag, then recommended
 * weight, then position.
 */
package com.fenvidex.colouring.data;

class WeightedKey implements Comparable<WeightedKey> {

    boolean downloaded = false;
    int recommended = 0;
    int position = 0;

    @Override
    public int compareTo(WeightedKey that) {
        //downloaded pictures sort last
        if (this.downloaded && !that.downloaded) {
            return 1;
        }
        if (!this.downloaded && that.downloaded) {
            return -1;
        }
        if (this.recommended != that.recommended) {
            // Lower weight sorts first: weights 0 and 2 give -2, so the weight 0 key comes ahead.
            return this.recommended - that.recommended;
        }
        return this.position - that.position;
    }

    @Override
    public String toString() {
        return "" + ((downloaded) ? 1 : 0) + "_" + recommended + "_" + position;
    }
}
