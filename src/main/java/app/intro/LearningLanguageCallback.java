/*
 * Wraps the learning-language view model as a one-argument function. The index picks which of
 * three static handlers gets the view model and the argument.
 */
package app.intro;

import com.syladex.fc.presentation.intro.enums.SlideType;
import com.syladex.fc.presentation.intro.viewmodel.IntroLearningLanguageViewModel;
import com.syladex.fc.presentation.mediators.LanguageSelectionInfo;

import com.syladex.core.languages.LanguageType;

import kotlin.jvm.functions.Function1;

public final class LearningLanguageCallback implements Function1
{
	public final IntroLearningLanguageViewModel viewModel;
	public final int index;

	public LearningLanguageCallback(IntroLearningLanguageViewModel viewModel, int index)
	{
		this.index = index;
		this.viewModel = viewModel;
	}

	@Override
	public final Object invoke(Object o)
	{
		// Index 0 expects a SlideType and 1 a LanguageType. Any other index goes to the
		// language-selection handler with a LanguageSelectionInfo, and an argument of the wrong
		// type throws ClassCastException.
		switch (index)
		{
			case 0:
				return IntroLearningLanguageViewModel.slideChangedHandler(viewModel, (SlideType) o);
			case 1:
				return IntroLearningLanguageViewModel.learningLanguageChangedHandler(viewModel, (LanguageType) o);
			default:
				return IntroLearningLanguageViewModel.languageSelectionHandler(viewModel, (LanguageSelectionInfo) o);
		}
	}
}
