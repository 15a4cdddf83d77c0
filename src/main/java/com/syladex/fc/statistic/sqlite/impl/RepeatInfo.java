/*
 * Accumulates words in two buckets, past and future. Each bucket keeps how many words were added
 * and the smallest time difference among them. Adding a single diff counts one word, while adding
 * an Info merges its count and its minimum into the bucket.
 */
package com.syladex.fc.statistic.sqlite.impl;

public class RepeatInfo {
    private Info pastInfo;
    private Info futureInfo;

    public RepeatInfo() {
        pastInfo = new Info();
        futureInfo = new Info();
    }

    public void addFuture(long diff) { addFuture(diff, 1); }
    public void addFuture(RepeatInfo.Info info) { addFuture(info.diffInMillis, info.numberOfWords); }
    public void addPast(long diff) { addPast(diff, 1); }
    public void addPast(RepeatInfo.Info info) { addPast(info.diffInMillis, info.numberOfWords); }
    /**
     * Returns both buckets to the empty state, so isNothing() becomes true.
     */
    public void clean() {
        this.pastInfo.clean();
        this.futureInfo.clean();
    }
    public RepeatInfo.Info getFutureInfo() { return futureInfo; }
    public RepeatInfo.Info getPastInfo() { return pastInfo; }

    public boolean isFuture() { return futureInfo.isValid(); }
    public boolean isNothing() { return !isPast() && !isFuture(); }
    public boolean isPast() { return pastInfo.isValid(); }

    private void addFuture(long diff, int numberOfWords) {
        futureInfo.numberOfWords += numberOfWords;
        // Example: addFuture(5000) then addFuture(2000) leaves 2 words with diff 2000.
        futureInfo.diffInMillis = Math.min(futureInfo.diffInMillis, diff);
    }
    private void addPast(long diff, int numberOfWords) {
        pastInfo.numberOfWords += numberOfWords;
        pastInfo.diffInMillis = Math.min(pastInfo.diffInMillis, diff);
    }

    public static class Info {
        /**
         * Long.MAX_VALUE means no difference has been recorded. isValid needs a recorded
         * difference and at least one word, so merging an empty Info changes nothing.
         */
        long diffInMillis = Long.MAX_VALUE;
        int numberOfWords = 0;

        public void clean() {
            this.diffInMillis = Long.MAX_VALUE;
            this.numberOfWords = 0;
        }

        public long getDiffInMillis() { return diffInMillis; }
        public int getNumberOfWords() { return numberOfWords; }

        public boolean isValid() { return this.diffInMillis != Long.MAX_VALUE && this.numberOfWords > 0; }
    }
}
