package com.norraVik.misc;

/**
 * Mersenne Twister (MT19937) generator, used to turn message data into a fingerprint: the
 * generator is seeded with the data and its first outputs form the fingerprint.
 */
public class MersenneTwisterFast {
    private static final int N = 624;
    private static final int M = 397;
    private static final int MATRIX_A = 0x9908b0df;
    private static final int UPPER_MASK = 0x80000000;
    private static final int LOWER_MASK = 0x7fffffff;

    private int[] mt = new int[N];
    private int mti = N + 1;

    public MersenneTwisterFast(int[] key) {
        setSeed(key);
    }

    private void setSeed(int seed) {
        mt[0] = seed;
        for (mti = 1; mti < N; mti++) {
            mt[mti] = (1812433253 * (mt[mti - 1] ^ (mt[mti - 1] >>> 30)) + mti);
        }
    }

    private void setSeed(int[] key) {
        setSeed(19650218);
        int i = 1;
        int j = 0;
        int k = (N > key.length ? N : key.length);
        for (; k != 0; k--) {
            mt[i] = (mt[i] ^ ((mt[i - 1] ^ (mt[i - 1] >>> 30)) * 1664525)) + key[j] + j;
            i++;
            j++;
            if (i >= N) {
                mt[0] = mt[N - 1];
                i = 1;
            }
            if (j >= key.length) {
                j = 0;
            }
        }
        for (k = N - 1; k != 0; k--) {
            mt[i] = (mt[i] ^ ((mt[i - 1] ^ (mt[i - 1] >>> 30)) * 1566083941)) - i;
            i++;
            if (i >= N) {
                mt[0] = mt[N - 1];
                i = 1;
            }
        }
        mt[0] = 0x80000000;
    }

    public int nextInt() {
        int y;
        if (mti >= N) {
            int kk;
            for (kk = 0; kk < N - M; kk++) {
                y = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
                mt[kk] = mt[kk + M] ^ (y >>> 1) ^ ((y & 1) != 0 ? MATRIX_A : 0);
            }
            for (; kk < N - 1; kk++) {
                y = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
                mt[kk] = mt[kk + (M - N)] ^ (y >>> 1) ^ ((y & 1) != 0 ? MATRIX_A : 0);
            }
            y = (mt[N - 1] & UPPER_MASK) | (mt[0] & LOWER_MASK);
            mt[N - 1] = mt[M - 1] ^ (y >>> 1) ^ ((y & 1) != 0 ? MATRIX_A : 0);
            mti = 0;
        }
        y = mt[mti++];
        y ^= (y >>> 11);
        y ^= (y << 7) & 0x9d2c5680;
        y ^= (y << 15) & 0xefc60000;
        y ^= (y >>> 18);
        return y;
    }

    /**
     * The data, read as big-endian ints (the last one zero-padded) after its length, seeds the
     * generator; the first four outputs in hex are the fingerprint (32 characters).
     */
    public static String makeDataFingerprinter(byte[] data) {
        int[] key = new int[1 + (data.length + 3) / 4];
        key[0] = data.length;
        for (int i = 0; i < data.length; i++) {
            key[1 + i / 4] |= (data[i] & 0xff) << (24 - 8 * (i % 4));
        }
        MersenneTwisterFast twister = new MersenneTwisterFast(key);
        StringBuilder sb = new StringBuilder(32);
        for (int i = 0; i < 4; i++) {
            sb.append(String.format("%08x", twister.nextInt()));
        }
        return sb.toString();
    }
}
