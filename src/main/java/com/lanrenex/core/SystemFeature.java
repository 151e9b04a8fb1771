/*
 * Vibrates only while GameData has vibration on, forwards openReviewPage unconditionally, and
 * shows reviewMePopup at most once.
 */
package com.lanrenex.core;

import com.lanrenex.core.game.GameData;

public abstract  class SystemFeature {

    public void vibrate() {
        if (GameData.isVibrationOn()) {
            vibrateImpl();
        }
    }

    public void openReviewPage() {
        openReviewPageImpl();
    }

    /* ask user to review app - do it once for each installation */
    public void reviewMePopup(String title) {
        if (!GameData.isReviewed()) {
            // Stored before showing, so a dismissed popup still counts as reviewed.
            GameData.storeReviewed(true);
            reviewMePopupImpl(title);
        }
    }

    /* implementation */
    protected abstract void reviewMePopupImpl(String title);
    protected abstract void openReviewPageImpl();
    protected abstract void vibrateImpl();
}
