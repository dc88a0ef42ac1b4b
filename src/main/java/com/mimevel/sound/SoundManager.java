/*
 * Plays keyed sounds through one shared SoundPool with up to 16 streams. Callers first register an
 * arbitrary key object with one or more SoundEffects, which also starts loading their samples.
 * play looks the key up and plays every effect, scaled by the master volume. pushFrame defers
 * playback: inside a frame each play overwrites the pending sound, and playFrame hands it to the
 * enclosing frame or plays it if it was the outermost. The singleton keeps the application
 * context, and later getInstance calls ignore their argument.
 */
package com.mimevel.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SoundManager {
    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("SoundManager");

    private static SoundManager instance;

    private final Context context;
    private final SoundPool soundPool;

    private final Map<Object, Set<SoundEffect>> effectsByOwner = new HashMap<>();
    /**
     * Maps resource ids to SoundPool sample ids so each resource is loaded once.
     */
    private final Map<Integer, Integer> sampleIds = new HashMap<>();

    // While frames are open, play() only records the sound; it is played when the outermost frame ends.
    private final Deque<Frame> frames = new ArrayDeque<>();

    private boolean enabled = true;

    /**
     * Master linear gain applied to every effect, where 1.0 is 0 dB.
     */
    private float volume = 1.0f;

    private SoundManager(Context context) {
        this.context = context;
        this.soundPool = createSoundPool(16);
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> log.debug("Load complete: sample id={}, status={}", sampleId, status));
    }

    private SoundPool createSoundPool(int maxSimultaneousStreams) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build();

        return new SoundPool.Builder()
                .setMaxStreams(maxSimultaneousStreams)
                .setAudioAttributes(audioAttributes)
                .build();
    }

    /**
     * Computes 10^(dB/20), so 0 dB gives 1.0 and -20 dB gives 0.1. Only zero or negative input is
     * allowed, so gain never exceeds 1. Negative infinity gives 0, which playEffects treats as
     * muted.
     */
    static float decibelsToGain(float decibels) {
        if (decibels > 0.0f) {
            throw new IllegalArgumentException();
        }

        return (float) Math.pow(10.0, decibels / 20.0f);
    }

    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context.getApplicationContext());
        }

        return instance;
    }

    private Integer loadSample(Integer resId) {
        // SoundPool loads asynchronously, so a returned id may not be playable yet; the
        // load-complete listener only logs.
        return soundPool.load(context, resId, 1);
    }

    private int getSampleId(int resId) {
        return sampleIds.computeIfAbsent(resId, this::loadSample);
    }

    /**
     * A null key does nothing, an unregistered key throws even while sound is disabled, and a
     * disabled manager or zero volume skips playback.
     */
    private void playEffects(Object sound) {
        if (sound == null) {
            return;
        }

        Set<SoundEffect> effects = effectsByOwner.get(sound);

        if (effects == null) {
            throw new IllegalArgumentException("Undefined: " + sound);
        }

        if (!enabled || volume == 0) {
            return;
        }

        for (SoundEffect effect : effects) {
            int id = getSampleId(effect.resId);
            // Each channel's gain is multiplied by the master gain, so an effect at 0.5 under a -6
            // dB master plays at about 0.25.
            soundPool.play(id, effect.leftVolume * volume, effect.rightVolume * volume, effect.priority, effect.loop, effect.rate);
        }
    }

    /**
     * Discards the innermost frame together with its recorded sound. ArrayDeque throws
     * NoSuchElementException if no frame is open.
     */
    public void popFrame() {
        frames.removeLast();
    }

    public void defineResource(Object sound, int resId) {
        defineAll(sound, Collections.singleton(SoundEffect.of(resId)));
    }

    public void define(Object sound, SoundEffect effect) {
        defineAll(sound, Collections.singleton(effect));
    }

    /**
     * Redefining a key with an equal set is a no-op, while a different set throws. The set is
     * stored as given, and every resource starts loading at once.
     */
    public void defineAll(Object sound, Set<SoundEffect> effects) {
        if (effectsByOwner.containsKey(sound)) {
            if (!effectsByOwner.get(sound).equals(effects)) {
                throw new IllegalArgumentException("Already defined: " + sound);
            }

            return;
        }

        effectsByOwner.put(sound, effects);
        effects.forEach(e -> getSampleId(e.resId));
    }

    public void pushFrame() {
        frames.add(new Frame());
    }

    public void playFrame() {
        // Only the last sound recorded in the frame survives. If none was recorded, null is passed
        // up and clears the parent's pending sound.
        Object sound = frames.removeLast().sound;

        if (frames.isEmpty()) {
            if (sound != null) {
                playEffects(sound);
            }
        } else {
            frames.peekLast().sound = sound;
        }
    }

    /**
     * Outside frames the sound plays at once. Inside a frame it replaces whatever the innermost
     * frame already recorded.
     */
    public void play(Object sound) {
        if (frames.isEmpty()) {
            playEffects(sound);
        } else {
            frames.peekLast().sound = sound;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVolume(float decibels) {
        this.volume = decibelsToGain(decibels);
    }

    private static final class Frame {
        Object sound;
    }
}
