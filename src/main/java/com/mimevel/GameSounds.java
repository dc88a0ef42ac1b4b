/*
 * Static facade that owns one SoundManager and maps each game event to a sound registered under a
 * string key. init must run before anything else: it fetches the manager, sets its volume to -6.0
 * and registers eleven sounds. Two of these are built with custom settings and the rest come
 * straight from raw resources. Every play method then passes its key to the manager. The pause,
 * release and discard calls forward to the manager's frame calls, and setEnabled switches the
 * manager as a whole.
 */
package com.mimevel;

import android.content.Context;

import com.mimevel.sound.SoundEffect;
import com.mimevel.sound.SoundManager;
import com.mimevel.two.full.R;

public final class GameSounds {

    /**
     * Null until init runs; every other static method dereferences it, so calling one earlier
     * throws NullPointerException.
     */
    private static SoundManager soundPlayer;

    /**
     * Each key object is passed both to a define call in init and to a play call, so both sides
     * must use the same constant.
     */
    private static final Object backNavigation = "BACK_NAVIGATION";
    private static final Object buttonClick = "BUTTON_CLICK";
    private static final Object galleryVariationChanged = "GALLERY_VARIATION_CHANGED";
    private static final Object galleryDifficultyChanged = "GALLERY_DIFFICULTY_CHANGED";
    private static final Object boardTap = "BOARD_TAP";
    private static final Object boardTapClue = "BOARD_TAP_CLUE";
    private static final Object puzzleModified = "PUZZLE_MODIFIED";
    private static final Object completedDigit = "COMPLETED_DIGIT";
    private static final Object puzzleErrors = "PUZZLE_ERRORS";
    private static final Object puzzleOkay = "PUZZLE_OKAY";
    private static final Object puzzleSolved = "PUZZLE_SOLVED";

    /**
     * The names differ from the manager's: pause calls pushFrame, release calls playFrame and
     * discard calls popFrame.
     */
    public static void pause() {
        soundPlayer.pushFrame();
    }

    public static void release() {
        soundPlayer.playFrame();
    }

    public static void discard() {
        soundPlayer.popFrame();
    }

    public static void init(Context context) {
        // Later calls keep the first manager and its definitions, so calling init from several
        // places registers the sounds only once.
        if (soundPlayer != null) {
            return;
        }

        SoundManager sounds = SoundManager.getInstance(context);
        soundPlayer = sounds;
        sounds.setVolume(-6.0f);

        // The completed-digit effect is built step by step and registered below with define rather
        // than defineResource, because it carries its own volume setting.
        SoundEffect.Builder completedDigitSoundBuilder = SoundEffect.builder(R.raw.digit_completed);
        completedDigitSoundBuilder.setVolumeBoth(-4.0f);
        SoundEffect completedDigitSound = completedDigitSoundBuilder.build();

        // Back navigation reuses the board tap sample with a changed pitch and volume, so one
        // resource is defined under two keys with different settings.
        sounds.define(backNavigation, SoundEffect.builder(R.raw.board_tap)
                .setPitch(-1f).setVolumeBoth(-3f).build());
        sounds.defineResource(buttonClick, R.raw.nav_click);
        sounds.defineResource(galleryVariationChanged, R.raw.gallery_change);
        sounds.defineResource(galleryDifficultyChanged, R.raw.gallery_difficulty);
        sounds.defineResource(boardTap, R.raw.board_tap);
        sounds.defineResource(boardTapClue, R.raw.board_tap_clue);
        sounds.defineResource(puzzleModified, R.raw.puzzle_modified);
        sounds.define(completedDigit, completedDigitSound);
        sounds.defineResource(puzzleErrors, R.raw.check_errors);
        sounds.defineResource(puzzleOkay, R.raw.check_valid);
        sounds.defineResource(puzzleSolved, R.raw.congrats);
    }

    public static void playBackNavigation() {
        soundPlayer.play(backNavigation);
    }

    /**
     * A clue tap plays the boardTapClue key; any other tap plays the same boardTap key as
     * playBoardTap.
     */
    public static void playBoardTapOrClue(boolean clue) {
        soundPlayer.play(clue ? GameSounds.boardTapClue : GameSounds.boardTap);
    }

    public static void playButtonClick() {
        soundPlayer.play(buttonClick);
    }

    public static void playCompletedDigit() {
        soundPlayer.play(GameSounds.completedDigit);
    }

    public static void playGalleryDifficulty() {
        soundPlayer.play(GameSounds.galleryDifficultyChanged);
    }

    public static void playGalleryVariation() {
        soundPlayer.play(GameSounds.galleryVariationChanged);
    }

    public static void playBoardTap() {
        soundPlayer.play(GameSounds.boardTap);
    }

    public static void playPuzzleErrors() {
        soundPlayer.play(GameSounds.puzzleErrors);
    }

    public static void playPuzzleOkay() {
        soundPlayer.play(GameSounds.puzzleOkay);
    }

    public static void playPuzzleModified() {
        soundPlayer.play(GameSounds.puzzleModified);
    }

    public static void playPuzzleSolved() {
        soundPlayer.play(GameSounds.puzzleSolved);
    }

    /**
     * Forwards straight to the manager and, like the play methods, requires init to have run.
     */
    public static void setEnabled(boolean enabled) {
        soundPlayer.setEnabled(enabled);
    }

}
