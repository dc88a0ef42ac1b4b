/*
 * Describes how SoundManager plays one sound resource: the volume of each channel, the priority,
 * the loop count and the playback rate. All of these are set through the Builder and passed to
 * SoundPool.play. Volumes are given in decibels but stored as linear gain, and pitch is given in
 * semitones but stored as a rate multiplier.
 */
package com.mimevel.sound;

public final class SoundEffect {
    /**
     * These fields are package-private so SoundManager can read them directly when it plays the
     * effect.
     */
    final int resId;
    final int priority;
    final float leftVolume;
    final float rightVolume;
    final int loop;
    final float rate;

    public static Builder builder(int resId) {
        return new Builder(resId);
    }

    public static SoundEffect of(int resId) {
        return builder(resId).build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SoundEffect other = (SoundEffect) o;
        if (resId != other.resId) {
            return false;
        }

        if (priority != other.priority) {
            return false;
        }

        // Float.compare treats NaN as equal to itself and tells 0.0 apart from -0.0, which == does
        // not.
        if (Float.compare(other.leftVolume, leftVolume) != 0) {
            return false;
        }

        if (Float.compare(other.rightVolume, rightVolume) != 0) {
            return false;
        }

        if (loop != other.loop) {
            return false;
        }

        if (Float.compare(other.rate, rate) != 0) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashing on resId alone agrees with equals, since equal effects always share a resId.
        return resId;
    }

    private SoundEffect(Builder builder) {
        resId = builder.resId;
        priority = builder.priority;
        leftVolume = builder.leftVolume;
        rightVolume = builder.rightVolume;
        loop = builder.loop;
        rate = builder.rate;
    }

    public static final class Builder {
        private final int resId;
        private int priority = 1000;
        private float leftVolume = 1.0f;
        private float rightVolume = 1.0f;
        private int loop = 0;
        private float rate = 1.0f;

        public SoundEffect build() {
            return new SoundEffect(this);
        }

        /**
         * Sets only the left channel, so the right stays at 1.0 unless setVolumeBoth is used.
         * Positive decibels are rejected by decibelsToGain, and -6 dB gives a gain of about 0.5.
         */
        public Builder setVolume(float decibels) {
            leftVolume = SoundManager.decibelsToGain(decibels);
            return this;
        }

        public Builder setPitch(float semitones) {
            if (semitones < -12.0f || semitones > 12.0f) {
                throw new IllegalArgumentException();
            }

            // Plus 12 semitones doubles the rate to 2.0, minus 12 halves it to 0.5, and plus 7
            // gives about 1.498.
            rate = (float) Math.pow(2.0, semitones / 12.0);

            // This follows from the semitone check above and guards only the derived rate.
            if (rate < 0.5f || rate > 2.0f) {
                throw new AssertionError();
            }

            return this;
        }

        public Builder setVolumeBoth(float decibels) {
            setVolume(decibels);
            rightVolume = leftVolume;
            return this;
        }

        private Builder(int resId) {
            this.resId = resId;
        }
    }
}
