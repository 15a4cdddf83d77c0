/*
 * Wraps each base, an IBase read through an IndexType, in an Info row model for a list adapter,
 * and gives lookups of id and name by position. Info answers every query with a fixed default when
 * its base is null: id -1, name "", locale null, counts and progress 0, and the date from
 * Helper.getFirstDate(). Word counts per ExtraStatus are read from the base once, in the
 * constructor, while progress and STATUS counts are read from the base on each call.
 */
package com.syladex.fc.viewadapter;

import android.content.Context;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.base.sqlite.impl.Helper;
import com.syladex.fc.statistic.sqlite.IState;

import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public abstract class BasesAdapterWithTheme extends
		ViewAdapter<BasesAdapterWithTheme.Info, ClassicBasesAdapterViewHolder> {

	public BasesAdapterWithTheme(Context context, String viewHolderClass,
			int layourResourseId) throws ClassNotFoundException {
		super(context, viewHolderClass, layourResourseId);
	}

	public void addItem(IBase base, IndexType type,
			boolean defaultCategoryForAdding, boolean isCheckableInMultiselectMode) {
		addItem(new Info(base, type, defaultCategoryForAdding, isCheckableInMultiselectMode));

	}

	/**
	 * Returns -1 when getItem gives null for the position, the same value Info.getId gives for an
	 * item without a base.
	 */
	public Integer getId(int position) {
		final Info info = getItem(position);
		return info != null ? info.getId() : -1;
	}

	public String getName(int position) {
		final Info info = getItem(position);
		return info != null ? info.getName() : "";
	}

	static class Info extends ListItemInfoHolder {
		private IBase base;
		private IndexType type;
		private boolean defaultCategoryForAdding = false;
		/**
		 * Holds a snapshot of base.getNumberOf for each ExtraStatus. It is never refreshed, so a
		 * changed base needs a new Info before new counts show.
		 */
		private Map<IState.ExtraStatus, Integer> mDetailedWordSize = new EnumMap<IState.ExtraStatus, Integer>(
				IState.ExtraStatus.class);

		public Info(IBase base, IndexType type,
				boolean defaultCategoryForAdding, boolean isCheckableInMultiselectMode) {
			super(isCheckableInMultiselectMode);
			this.base = base;
			this.type = type;
			this.defaultCategoryForAdding = defaultCategoryForAdding;
			if (base != null) {
				for (IState.ExtraStatus status : IState.ExtraStatus.values()) {
					mDetailedWordSize.put(status,
							base.getNumberOf(status));
				}
			}
		}

		/**
		 * Scans every record and returns true if at least one has media whose size is above zero.
		 */
		public boolean containImages() {
			boolean b = false;
			if (base != null) {
				for (int i = 0; i < base.getRecordSize(); ++i) {
					ILxMedia media = base.getRecord(i).getMedia();
					if (media != null && media.getSize() > 0) {
						b = true;
					}
				}
			}
			return b;
		}

		public Date getCreationDate() {
			if (base != null)
				return base.getCreationDate();

			return Helper.getFirstDate();
		}

		public Integer getId() {
			if (base != null)
				return base.getId();
			return -1;
		}

		/**
		 * The language is looked up by type, so one base can give different locales for different
		 * index types.
		 */
		public Locale getLocale() {
			if (base != null)
				return LanguageType.getLangById(
						base.getLanguage(type).getId()).getLocale();
			return null;
		}

		public String getName() {
			if (base != null) {
				String name = base.getName(type);
				// Marks the default category for adding, so a base named "Verbs" shows as "•
				// Verbs".
				if (defaultCategoryForAdding)
					return "• " + name;
				return name;
			}
			return "";
		}

		/**
		 * 0 where no count is stored, as for an item without a base.
		 */
		public Integer getNumberOfWords(IState.ExtraStatus status) {
			Integer count = mDetailedWordSize.get(status);
			return count == null ? 0 : count;
		}

		/**
		 * Unlike getNumberOfWords, this asks the base on every call, so it reflects the base's
		 * current state.
		 */
		public int getProgresInfo(IState.STATUS status) {
			if (base != null) {
				return base.getNumberOf(status);
			}
			return 0;
		}

		public Integer getProgress() {
			if (base != null) {
				base.getProgress();
				return (int)base.getProgress();
			}
			return 0;
		}
	}
}
