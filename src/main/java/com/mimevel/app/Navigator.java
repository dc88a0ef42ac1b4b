/*
 * Turns the app's navigation requests into operations on the inherited flowManager stack. List
 * screens for new and resumed games are pushed. The game and congrats screens replace the top, so
 * going from game to congrats and back to a game swaps screens instead of stacking them. Back
 * presses go back with a sound while the stack allows it, and forward events are never handled
 * here.
 */
package com.mimevel.app;

import com.mimevel.GameSounds;
import com.mimevel.mvp.FlowScreen;
import com.mimevel.navigation.Location;
import com.mimevel.screens.CongratsScreen;
import com.mimevel.screens.GameOverlayScreen;
import com.mimevel.screens.NewGameScreen;
import com.mimevel.screens.ResumeGameScreen;
import com.mimevel.store.GameKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Navigator extends FlowScreen {

	private static final Logger LOG = LoggerFactory.getLogger("Navigator");

	Navigator() {
	}

	private void goBackWithSound() {
		GameSounds.playBackNavigation();
		flowManager.goBack();
	}

	@Override
	protected boolean onForward(Location location) {
		return false;
	}

	@Override
	protected boolean onBack(Location location) {
		LOG.debug("onBackPressed({})", location);

		// Back is consumed only when the stack has somewhere to go; otherwise false leaves the
		// event unhandled.
		if (flowManager.canGoBack()) {
			goBackWithSound();
			return true;
		}

		return false;
	}

	public void closeCongratsAndStart(GameKey key, boolean start) {
		LOG.debug("closeCongratsAndStartGame(puzzleId={}, start={})", key, start);
		// replaceTop swaps the congrats screen for the game, so back from the game goes to what
		// was below congrats.
		flowManager.replaceTop(new GameOverlayScreen(key, start));
	}

	/**
	 * Same flowManager call as goBackWithSound, but without the back-navigation sound.
	 */
	public void onGameListEmpty() {
		LOG.debug("onResumeGameListEmpty()");
		flowManager.goBack();
	}

	public void openCongrats(GameKey puzzleId, String statisticsTitle, long solvingTime) {
		LOG.debug("openCongrats(puzzleId={}, statisticsTitle={}, time={})", puzzleId, statisticsTitle, solvingTime);
		CongratsScreen screen = new CongratsScreen(puzzleId, statisticsTitle, solvingTime);
		// The finished game is replaced, not stacked, so back from congrats skips it.
		flowManager.replaceTop(screen);
	}

	public void openGame(GameKey gameKey, boolean start) {
		LOG.debug("openGame(puzzleId={}, start={})", gameKey, start);
		flowManager.replaceTop(new GameOverlayScreen(gameKey, start));
	}

	public void openNewGame() {
		LOG.debug("openNewGame()");
		flowManager.push(new NewGameScreen());
	}

	public void openResumeGame() {
		LOG.debug("openResumeGame()");
		flowManager.push(new ResumeGameScreen());
	}
}
