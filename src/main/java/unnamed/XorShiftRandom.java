/*
 * A Random subclass that swaps the built-in generator for a 64-bit xorshift state. nextLong
 * advances that state, and the other methods derive their values from it, so each call moves the
 * shared sequence on.
 */
package unnamed;

import java.util.Random;

public class XorShiftRandom extends Random {

    private long seed;

    public XorShiftRandom() {
        setSeed(System.currentTimeMillis());
    }

    public XorShiftRandom(long seed) {
        setSeed(seed);
    }

    protected int next(int numberOfBits) {
        if (numberOfBits <= 0) {
            throw new IllegalArgumentException("XorShiftRandom.next() numberOfBits must be positive");
        }
        long seed = nextLong();
        // Keeps only the low numberOfBits bits of the new state, so a request for 24 bits gives a
        // value from 0 to 16777215.
        seed = seed & ((1L << numberOfBits) - 1);
        return (int) (seed);
    }

    public int nextInt() {
        return (int) nextLong();
    }

    /**
     * Xorshift step with shifts 21, 35 and 4.
     */
    public long nextLong() {
        long x = seed;
        x ^= (x << 21);
        x ^= (x >>> 35);
        x ^= (x << 4);
        seed = x;
        return x;
    }

    public void setSeed(long seed) {
        // A zero state would stay zero for ever, so seed 0 takes a fixed non-zero state.
        this.seed = seed != 0 ? seed : 0x9E3779B97F4A7C15L;
    }

    public int nextInt(int max) {
        // For a positive max the remainder lies between -(max-1) and max-1, so its absolute value
        // falls in 0 to max-1.
        return Math.abs(nextInt() % max);
    }

    public double nextDouble() {
        // Builds a 53-bit value from 26 high bits and 27 low bits, then divides by 2^53, giving a
        // value of at least 0 and below 1.
        return (((long) next(26) << 27) + next(27)) / (double) (1L << 53);
    }

    public float nextFloat() {
        return next(24) / ((float) (1 << 24));
    }

}
