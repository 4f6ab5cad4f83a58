package com.obterex.sdk.fpx.core.data;

/**
 * The logged-in user and the player's role, as the platform and the game last set them.
 */
public class FPXData {
    private static FPXData mInstance;

    public static synchronized FPXData getInstance() {
        if (mInstance == null) {
            mInstance = new FPXData();
        }
        return mInstance;
    }

    private FPXUserData mUserData = new FPXUserData();
    private FPXGameData mGameData = new FPXGameData();

    private FPXData() {
    }

    public FPXUserData getUserData() {
        return mUserData;
    }

    public void setUserData(FPXUserData userData) {
        mUserData = userData;
    }

    public FPXGameData getGameData() {
        return mGameData;
    }

    public void setGameData(FPXGameData gameData) {
        mGameData = gameData;
    }

    /**
     * On logout: empty user and game data again, never null.
     */
    public void clear() {
        mUserData = new FPXUserData();
        mGameData = new FPXGameData();
    }
}
