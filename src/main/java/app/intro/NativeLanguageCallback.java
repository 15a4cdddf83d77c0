/*
 * Turns the native-language view model into a one-argument function. The index fixed at
 * construction selects the static handler that receives the view model and the argument.
 */
package app.intro;

import com.syladex.fc.presentation.intro.enums.SlideType;
import com.syladex.fc.presentation.intro.viewmodel.IntroNativeLanguageViewModel;
import com.syladex.fc.presentation.mediators.LanguageSelectionInfo;

import com.syladex.core.languages.LanguageType;

import kotlin.jvm.functions.Function1;

public final class NativeLanguageCallback implements Function1
{
	public final IntroNativeLanguageViewModel viewModel;
	public final int index;

	public NativeLanguageCallback(IntroNativeLanguageViewModel viewModel, int index)
	{
		this.index = index;
		this.viewModel = viewModel;
	}

	@Override
	public final Object invoke(Object o)
	{
		// 0 handles slide changes and 1 native-language changes. Every other index falls to
		// language selection, and the cast fails if the argument type does not match.
		switch (index)
		{
			case 0:
				return IntroNativeLanguageViewModel.slideChangedHandler(viewModel, (SlideType) o);
			case 1:
				return IntroNativeLanguageViewModel.nativeLanguageChangedHandler(viewModel, (LanguageType) o);
			default:
				return IntroNativeLanguageViewModel.languageSelectionHandler(viewModel, (LanguageSelectionInfo) o);
		}
	}
}
