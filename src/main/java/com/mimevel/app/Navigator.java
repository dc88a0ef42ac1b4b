package com.mimevel.app;

import com.mimevel.GameSounds;
import com.mimevel.mvp.FlowScreen;
import com.mimevel.navigation.Location;
import com.mimevel.screens.CongratsScreen;
import com.mimevel.screens.GameOverlayScreen;
import com.mimevel.screens.NewGameScreen;
import com.mimevel.screens.ResumeGameScreen;
import com.mimevel.store.GameKey;

import d.a.b_2;
import d.a.c_2;

/**
 * Navigation actions used by the screens; each is logged, then handed to flowManager.
 */
public class Navigator extends FlowScreen {

	private static final b_2 LOG = c_2.i("Navigator");

	Navigator() {
	}

	private void clearScreens() {
		GameSounds.playBackNavigation();
		flowManager.g();
	}

	@Override
	protected boolean onForward(Location location) {
		return false;
	}

	@Override
	protected boolean onBack(Location location) {
		LOG.k("onBackPressed({})", location);

		if (flowManager.a()) {
			clearScreens();
			return true;
		}

		return false;
	}

	/**
	 * Same call as openGame; the start flag is passed through unchanged.
	 */
	public void closeCongratsAndStart(GameKey key, boolean start) {
		LOG.q("closeCongratsAndStartGame(puzzleId={}, start={})", key, start);
		flowManager.l(new GameOverlayScreen(key, start));
	}

	/**
	 * Same flowManager call as clearScreens, but without the back-navigation sound.
	 */
	public void onGameListEmpty() {
		LOG.s("onResumeGameListEmpty()");
		flowManager.g();
	}

	public void openCongrats(GameKey puzzleId, String statisticsTitle, long solvingTime) {
		LOG.r("openCongrats(puzzleId={}, statisticsTitle={}, time={})", puzzleId, statisticsTitle, solvingTime);
		CongratsScreen screen = new CongratsScreen(puzzleId, statisticsTitle, solvingTime);
		flowManager.l(screen);
	}

	public void openGame(GameKey gameKey, boolean start) {
		LOG.q("openGame(puzzleId={}, start={})", gameKey, start);
		flowManager.l(new GameOverlayScreen(gameKey, start));
	}

	public void openNewGame() {
		LOG.s("openNewGame()");
		flowManager.k(new NewGameScreen());
	}

	public void openResumeGame() {
		LOG.s("openResumeGame()");
		flowManager.k(new ResumeGameScreen());
	}
}
