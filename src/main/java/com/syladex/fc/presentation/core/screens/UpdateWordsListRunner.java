/*
 * Runnable that calls one of the two UpdateWordsListTask hooks on the given task, so either step
 * can be posted to run later.
 */
package com.syladex.fc.presentation.core.screens;

public final class UpdateWordsListRunner implements Runnable {
    /**
     * Mind the mapping: 0 selects the post-execute step, and every other value the pre-execute
     * step.
     */
    public final int caseIndex;
    public final AbstractLangDirectionActivity.UpdateWordsListTask task;

    @Override
    public final void run() {
        int i = this.caseIndex;
        AbstractLangDirectionActivity.UpdateWordsListTask updateWordsListTask = this.task;
        switch (i) {
            case 0:
                AbstractLangDirectionActivity.UpdateWordsListTask.handlePostExecute(updateWordsListTask);
                return;
            default:
                AbstractLangDirectionActivity.UpdateWordsListTask.handlePreExecute(updateWordsListTask);
                return;
        }
    }

    public UpdateWordsListRunner(AbstractLangDirectionActivity.UpdateWordsListTask updateWordsListTask, int i) {
        this.caseIndex = i;
        this.task = updateWordsListTask;
    }
}
