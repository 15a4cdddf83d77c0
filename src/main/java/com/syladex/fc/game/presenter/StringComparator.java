/*
 * Decides whether a typed answer matches an expected word after stripping bracketed text,
 * punctuation and extra spaces from both. compare stores the settings and language for the call
 * and first tries the whole expected string. When the settings split that string into several
 * alternatives, a match with any one of them is accepted.
 */
package com.syladex.fc.game.presenter;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.game.data.GameVisualizationSettings;

import java.text.Collator;
import java.util.Locale;

public class StringComparator
{
	private GameVisualizationSettings mVisualizationSettings = null;
	private ILanguage mLanguage = null;
	private Collator mCollator_he = null;
	
	public StringComparator()
	{
		// PRIMARY strength makes the Hebrew collator treat strings as equal when they differ only
		// in secondary or tertiary ways, such as diacritic marks or letter case.
		mCollator_he = Collator.getInstance( new Locale("he") );
		mCollator_he.setStrength( Collator.PRIMARY );
	}

	/**
	 * Example: "to go (away)!" becomes "to go !" after bracket removal, "to go " after punctuation
	 * removal, and "to go" after trimming.
	 */
	private String cleanString(String word)
	{
		word = deleteBrackets(word);
		word = deleteOtherNotUsefulSymbols(word);
		word = reduceSpaces(word);
		return word.trim();
	}
	
	private boolean compareStrings(String s1, String s2)
	{
		s1 = cleanString(s1);
		s2 = cleanString(s2);
		// German answers must match case exactly, Hebrew also accepts collator equality, and every
		// other language ignores case.
		if ( mLanguage.getId() == LanguageType.GER.getId() )
		{
			return s1.equals(s2);
		}
		if ( mLanguage.getId() == LanguageType.HEB.getId() )
		{
			return s1.equalsIgnoreCase(s2) || mCollator_he.equals( s1, s2 );
		}
		return s1.equalsIgnoreCase(s2);
	}
	
	private String deleteBrackets(String word)
	{
		// The patterns are reluctant: "a (x) b (y)" loses each bracketed part separately,
		// leaving "a  b ".
		word = word.replaceAll("\\[.*?\\]", "");
		word = word.replaceAll("\\(.*?\\)", "");
		word = word.replaceAll("\\{.*?\\}", "");
		word = word.replaceAll("\\<.*?\\>", "");
		return word;
	}

	private String deleteOtherNotUsefulSymbols(String word)
	{
		// \p{P} removes every punctuation character, including hyphens and apostrophes inside
		// words, so "it's" and "its" compare equal.
		word = word.replaceAll("\\p{P}", "");
		return word;
	}
	
	private String reduceSpaces(String word)
	{
		return word.replaceAll("\\s{2,}", " ");
	}

	public boolean compare(GameVisualizationSettings visualizationSettings, ILanguage language, String expectedWord, String userWord)
	{
		// Kept in fields because compareStrings reads mLanguage, so it has to be set before the
		// first comparison of each call.
		mVisualizationSettings = visualizationSettings;
		mLanguage = language;
		
		if ( compareStrings(expectedWord, userWord) )
		{
			return true;
		}
		
		boolean resultValue = false;
		String[] translations = null;
		if ( (null != expectedWord) && (null != mVisualizationSettings) )
		{
			translations = mVisualizationSettings.separateString( expectedWord );
		}
		// A single part means there are no alternatives, so only the whole string is compared.
		if (null != translations && translations.length > 1)
		{
			// Any of the separated translations is accepted
			for(String translated:translations)
			{
				resultValue = resultValue || compareStrings( userWord, translated.trim() );
			}
		}
		else
		{
			resultValue = compareStrings(expectedWord, userWord);
		}
		return resultValue;
	}
}
