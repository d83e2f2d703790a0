package com.autonavi.dvr.persistence.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A float updated atomically, kept as its int bits.
 */
public class AtomicFloat extends Number {

    private final AtomicInteger bits;

    public AtomicFloat() {
        this(0f);
    }

    public AtomicFloat(float value) {
        bits = new AtomicInteger(Float.floatToIntBits(value));
    }

    public final float get() {
        return Float.intBitsToFloat(bits.get());
    }

    public final void set(float value) {
        bits.set(Float.floatToIntBits(value));
    }

    public final float addAndGet(float delta) {
        while (true) {
            int current = bits.get();
            float next = Float.intBitsToFloat(current) + delta;
            if (bits.compareAndSet(current, Float.floatToIntBits(next))) {
                return next;
            }
        }
    }

    @Override
    public int intValue() {
        return (int) get();
    }

    @Override
    public long longValue() {
        return (long) get();
    }

    @Override
    public float floatValue() {
        return get();
    }

    @Override
    public double doubleValue() {
        return get();
    }
}
