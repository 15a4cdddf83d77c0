/*
 * Runs one of three AutoPlayReviewItPresenter steps when executed as a Runnable. The actionId
 * fixed at construction picks the step, and the presenter is passed to that step's static handler.
 */
package com.syladex.fc.presentation.features.games.auto_play.presenters;

public final class AutoPlayReviewItRunnable implements Runnable {

    public final int actionId;
    public final AutoPlayReviewItPresenter presenter;

    public AutoPlayReviewItRunnable(AutoPlayReviewItPresenter autoPlayReviewItPresenter, int i) {
        this.actionId = i;
        this.presenter = autoPlayReviewItPresenter;
    }

    @Override
    public final void run() {
        // Id 0 advances the slide and id 1 speaks, and any other id pushes the next slide and
        // resumes.
        switch (this.actionId) {
            case 0:
                AutoPlayReviewItPresenter.handleRunNextSlide(this.presenter);
                break;
            case 1:
                AutoPlayReviewItPresenter.handleRunSaySpeech(this.presenter);
                break;
            default:
                AutoPlayReviewItPresenter.handlePushNextSlideAndResume(this.presenter);
                break;
        }
    }
}
