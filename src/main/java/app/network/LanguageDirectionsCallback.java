/*
 * Receives the answer to a request for supported translation directions. A good answer is parsed
 * as XML, and each "from-to" pair whose codes both map to known languages goes into a new
 * multimap. That multimap replaces the owner's pair cache, and the callback gets Success with
 * those pairs. Error responses and parse failures clear the cache and report a FailureResult
 * carrying an ErrorCode.
 */
package app.network;

import org.jsoup.parser.Parser;
import org.jsoup.parser.XmlTreeBuilder;

import com.syladex.fc.presentation.interfaces.OnResultListener;

import com.android.volley.VolleyError;
import org.jsoup.Jsoup;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.HashMultimap;

import com.android.volley.toolbox.HttpHeaderParser;


import com.syladex.fc.domain.enums.ErrorCode;

import com.android.volley.NetworkResponse;

import org.jsoup.nodes.Element;

import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

import app.util2.CodedError;
import app.util2.FailureResult;
import app.util2.Logger;
import app.util2.Success;

import com.syladex.core.languages.LanguageType;

import com.android.volley.Response;

public final class LanguageDirectionsCallback implements Response.Listener<String>, Response.ErrorListener
{
	public final YandexDictionary owner;
	public final OnResultListener callback;

	public LanguageDirectionsCallback(YandexDictionary owner, OnResultListener callback)
	{
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError volleyError)
	{
		NetworkResponse networkResponse = volleyError.networkResponse;
		// without a parsable status code in the body the failure is treated as a connection problem
		ErrorCode errorCode = ErrorCode.ERR_NO_INTERNET_CONNECTION;
		if ((networkResponse != null) && (networkResponse.data != null))
		{
			try
			{
				// The body is decoded with the charset named in the response headers, and the
				// owner's pattern must capture the numeric code in its first group.
				String text = new String((byte[]) networkResponse.data, HttpHeaderParser.parseCharset((Map) networkResponse.headers));
				Matcher matcher = owner.errorCodePattern.matcher(text);
				if (matcher.find() && (matcher.groupCount() > 0))
				{
					// Example: a code of 200 gives OK, while 403 gives the ErrorCode entry whose
					// code is 403 if there is one and plain ERROR otherwise.
					int code = Integer.parseInt(matcher.group(1));
					if (code == 200)
						errorCode = ErrorCode.OK;
					else
					{
						errorCode = ErrorCode.ERROR;
						Iterator items = ErrorCode.getEntries().iterator();
						while (items.hasNext())
						{
							ErrorCode item = (ErrorCode) items.next();
							if (item.code == code)
							{
								errorCode = item;
								break;
							}
						}
					}
				}
			} catch (Exception ex)
			{
				// A bad charset, a non-numeric group or any other failure here yields ERROR
				// instead of the no-connection default.
				errorCode = ErrorCode.ERROR;
			}
		}
		owner.pairCache.clear();
		FailureResult failureResult = new FailureResult(new CodedError(errorCode, null, null));
		callback.onResult(failureResult);
	}

	@Override
	public void onResponse(String response)
	{
		HashBiMap bm = owner.langCodeToLanguage;
		HashMultimap multimap = HashMultimap.create();
		try
		{
			Parser xmlHttpStreamParser = new Parser(new XmlTreeBuilder());
			xmlHttpStreamParser.setTrackErrors(Integer.MAX_VALUE);
			// Only the first ArrayOfString element is read. When none exists, selectFirst returns
			// null, children() then throws, and the outer catch reports ERROR.
			Element resultXML = Jsoup.parse(response, xmlHttpStreamParser).selectFirst("ArrayOfString");
			Logger.getInstance().log("Multimap<LanguageType, LanguageType> cachedDirections=HashMultimap.create();");
			Iterator iterator = new Elements(resultXML.children()).iterator();
			while (iterator.hasNext())
			{
				// Each child's text is split on dashes, so "en-ru" gives "en" and "ru". A text
				// with no dash throws on split[1], and the inner catch just skips that entry.
				String[] split = ((Element) iterator.next()).text().split("-");
				try
				{
					if (bm.containsKey(split[0]) && bm.containsKey(split[1]))
					{
						multimap.put((LanguageType) bm.get(split[0]), (LanguageType) bm.get(split[1]));
						Logger.getInstance().log(String.format("cachedDirections.put(%s, %s);", bm.get(split[0]), bm.get(split[1])));
					} else
					{
						// If either code has no mapping, both go to the owner's checkLanguage and
						// the pair is not stored.
						owner.checkLanguage(split[0]);
						owner.checkLanguage(split[1]);
					}
				} catch (Exception exception)
				{
				}
			}
		} catch (Exception exception)
		{
			Logger.getInstance().log(Arrays.toString(exception.getStackTrace()));
			owner.pairCache.clear();
			callback.onResult(new FailureResult(new CodedError(ErrorCode.ERROR, null, null)));
			return;
		}
		// Reached only when the response was parsed, so the cache is replaced with the pairs read
		// and the callback gets Success.
		owner.pairCache = multimap;
		Success success = new Success(new ArrayList(owner.pairCache.entries()));
		callback.onResult(success);
	}
}
