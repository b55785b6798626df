/*
 * Adapts DrawTextFragment to word-level cloze items. newInstance stores the item and session
 * settings as arguments, and the overrides give the base class the item's image, its first audio
 * prompt and a start delay of 1000.
 */
package app.questions;

import com.melvivik.tell.fragments.tests.DrawTextFragment;
import com.melvivik.tell.fragments.tests.BaseTestFragment;

import app.item.TestItem;
import app.item.WordLevelClozeItem;

public class DrawTextQuestion extends DrawTextFragment {

    public DrawTextQuestion() {
    }

    public static DrawTextQuestion newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {

        DrawTextQuestion fragment = new DrawTextQuestion();

        BaseTestFragment.prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);

        return fragment;
    }

    @Override
    protected String getImageFilepath() {
        // Throws ClassCastException unless the item given to newInstance is a WordLevelClozeItem.
        return ((WordLevelClozeItem)item).getImageFilepath();
    }

    @Override
    protected String getAudioFilepath() {
        return ((WordLevelClozeItem)item).getAudioPrompt1Filepath();
    }

    @Override
    protected int getStartDelay() {
        return 1000;
    }
}
