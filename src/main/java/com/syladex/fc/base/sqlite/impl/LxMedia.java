/*
 * Stores an ordered list of media values as one row of the media table. The values are packed into
 * a single blob, alongside a comma-separated type string, a UUID and a creation date. The list is
 * loaded lazily: accessors call checkLazyLoading, which runs load for a stored row whose list is
 * not cached, and recycle or a clean clone drops that cache so the next access reads the row
 * again. Mutators set the FIELDS changed index, save inserts or updates the row from
 * getContentBuffer and clears that index, and delete removes the row, logs the action and may
 * notify the parent.
 */
package com.syladex.fc.base.sqlite.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.syladex.fc.base.sqlite.ChangedIndexType;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.ILxMediaValue;
import com.syladex.fc.base.sqlite.IObjectActionLogger;
import com.syladex.fc.base.sqlite.ObjectActionType;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.util2.AppUtilsKt;

public class LxMedia extends DataBaseHolder implements ILxMedia {

	public static final String TABLE_NAME = "media";
	private final static int INTEGER_SIZE = 4;
	/**
	 * Cached decoded values; null means not loaded or nothing stored, which is distinct from an
	 * empty list.
	 */
	private List<LxMediaValue> mBlobs = null;
	private Date _creationDate;
	
	/**
	 * Column names of the table; load also uses each constant's ordinal as the cursor column
	 * index, so the declaration order must match the column order that Select * returns.
	 */
	public enum FIELDS {
		ID("id"),
		VALUES("'values'"),
		TYPES("'types'"),
		UUID("uuid"),
		CREATION_DATE("creation_date");
		
		private String m_sName;
		FIELDS(String A_sName) {
			m_sName = A_sName;
		}
		
		public String toString() {
			return m_sName; 
		}
	}

	
	public LxMedia() {
		_creationDate = AppUtilsKt.currentDate();
		mBlobs = null;
	}
	
	/**
	 * Loads only for a row with an id other than -1 and no cached list, so unsaved media and
	 * already loaded media skip the query.
	 */
	private void checkLazyLoading() {
		if ((id != -1) && (mBlobs == null))
			load();		
	}
	
	@Override
	public void delete() {
		if (isValidData()) {
			if (id > -1) {
				db.delete(TABLE_NAME, FIELDS.ID.toString()+" = ?",
					new String[] {String.valueOf(id)});
			}
		}
		
		IObjectActionLogger objectActionLogger = getObjectActionLogger();
		if (objectActionLogger != null) {
			objectActionLogger.add(ObjectActionType.DELETE, this);
		}
		mBlobs = null;
		// The parent is notified only when updatability is on; logging and dropping the cache
		// happen even when no row was deleted.
		if (getUpdatability()) {
			getParent().update(6, id);
		}
	}

	@Override
	public ILxMedia clone(Class<ILxMedia> aClass, boolean withUuid) {
		LxMedia lxMedia = new LxMedia();
		
		// Loading first lets a stored but not yet cached source contribute its values.
		checkLazyLoading();
		
		lxMedia._creationDate = new Date(_creationDate.getTime());
		if (mBlobs != null) {
			// Copying goes through the encoded buffer, so the clone gets freshly decoded arrays
			// instead of sharing LxMediaValue objects with this one.
			lxMedia.setContentBuffer(getContentBuffer());
		}	
		
		if (withUuid && this.mUuid!=null) {
			lxMedia.mUuid = AppUtilsKt.copyUuid(this.mUuid);
		}
		
		// This drops this object's cached blobs only when they are stored and unchanged, so the
		// next access reloads them from the row. Unsaved blobs are kept.
		if ((id != -1) && !isChanged(ChangedIndexType.FIELDS))
			this.recycle();
		// Marked changed so that saving the clone writes its fields.
		lxMedia.setChangedIndex(ChangedIndexType.FIELDS);
	
		return lxMedia;
	}
	
	@Override	
	public ILxMedia clone(Class<ILxMedia> aClass) {
		return clone(aClass, false);
	}
	
	private ContentValues prepareContentValuesForSaving() {
		return prepareContentValuesForSaving(false);
	}
	
	/**
	 * Returns null when the list encodes to null, so callers write nothing. Otherwise it fills
	 * every column and assigns a random UUID if none is set, so each written row carries one. The
	 * id is put in only for the re-insert path, which keeps the existing id.
	 */
	private ContentValues prepareContentValuesForSaving(boolean a_bWithId) {
		ContentValues values = null;
		byte[] arrBlob = getContentBuffer();
		String _types = getContentTypes();
		if (arrBlob != null) {
			values = new ContentValues();
			values.put(FIELDS.VALUES.toString(), arrBlob);
			values.put(FIELDS.TYPES.toString(), _types);
			values.put(FIELDS.CREATION_DATE.toString(), _creationDate.getTime());
			if (a_bWithId) {
				values.put(FIELDS.ID.toString(), id);
			}
			if (this.mUuid == null) {
				this.mUuid = AppUtilsKt.randomUuid();
			}
			values.put(FIELDS.UUID.toString(), AppUtilsKt.uuidToString(this.mUuid));
		}
		return values;
	}
	
	@Override
	public void save() {
		save(false);
	}

	/**
	 * Encodes the list as one big-endian buffer: element count, then each length, then each type
	 * id, then the raw bytes in order. Example: values of 10 and 20 bytes give a header of 4 + 2*4
	 * + 2*4 = 20 bytes and 50 bytes in total, and an empty list gives only the 4-byte count 0. If
	 * mBlobs is null, the first size call throws, the empty catch leaves baos null and null is
	 * returned.
	 */
	public byte[] getContentBuffer() {
		checkLazyLoading();
		ByteArrayOutputStream baos = null;
	    try {
	    	byte[] result = null;
	        int length = INTEGER_SIZE + (mBlobs.size()* INTEGER_SIZE);
	        // This sizes only the header array; the later additions to length only give the stream
	        // an initial capacity.
	        length += (mBlobs.size()* INTEGER_SIZE);
	        result = new byte[length];
	        ByteBuffer buffer = ByteBuffer.wrap(result);	   
	        buffer.putInt(mBlobs.size());
	    	for (int i=0; i<mBlobs.size(); i++)  {
	    		buffer.putInt(mBlobs.get(i).mArr.length);
	    		length += mBlobs.get(i).mArr.length;
	    	}
	    	for (int i=0; i<mBlobs.size(); i++)  {
	    		buffer.putInt(mBlobs.get(i).mType.getId());
	    		length += INTEGER_SIZE;
	    	}
	    	baos = new ByteArrayOutputStream(length);
	    	baos.write(result);
	    	for (int i=0; i<mBlobs.size(); i++)  {
	    		baos.write(mBlobs.get(i).mArr);
	    	}	    	
        } catch (Exception e) {
        }
        return (baos != null) ? baos.toByteArray() : null;
	}

	/**
	 * Types as a comma list in list order, e.g. "1,0", or an empty string for no list or an empty
	 * one; decoding reads the type ids from the blob header instead.
	 */
	public String getContentTypes() {
		checkLazyLoading();
		if (mBlobs != null && mBlobs.size() > 0)
		{
			ArrayList<LxMediaTypeEnum>  lst = new ArrayList<LxMediaTypeEnum>();
			for (LxMediaValue lxValue : mBlobs) {
				lst.add(lxValue.mType);
			}
			return LxMediaTypeEnum.pack(lst);
		}
		return "";
	}
	
	/**
	 * This path marks the fields changed; load calls setContentBufferFromLoad directly so that a
	 * freshly read row stays unchanged.
	 */
	public void setContentBuffer(byte[] data) {
		setContentBufferFromLoad(data);
		setChangedIndex(ChangedIndexType.FIELDS);
	}
	
	/**
	 * Reverses getContentBuffer: reads the count, all lengths, all type ids, then slices each
	 * value's bytes in order. Unknown type ids become JPEG through fromId, and a null buffer
	 * leaves the list null.
	 */
	private void setContentBufferFromLoad(byte[] data) {
		mBlobs = null;
		if (data != null) {
			ByteBuffer  buffer = ByteBuffer.wrap(data);
			int elemCount = buffer.getInt();
			mBlobs = new ArrayList<LxMediaValue>();
			
			int[] blobSizes = new int[elemCount];
			int[] blobTypes = new int[elemCount];
			
			for (int i=0; i < elemCount; i++) {
				blobSizes[i] = buffer.getInt();
			}
			for (int i=0; i < elemCount; i++) {
				blobTypes[i] = buffer.getInt();
			}
			for (int i=0; i < elemCount; i++) {
				byte[] arr = new byte[blobSizes[i]];
				buffer.get(arr);
				LxMediaValue blob = new LxMediaValue();
				blob.setRawData(arr, LxMediaTypeEnum.fromId(blobTypes[i]));
				mBlobs.add(blob);
			}
		}
		else {
			mBlobs = null;
		}		
	}
	
	/**
	 * A new id is inserted. An existing id is re-inserted with the same id when forced or when its
	 * row is missing. Otherwise the row is updated only if changed. Nothing is written while the
	 * blobs are null.
	 */
	@Override
	public void save(boolean a_bForceInsert) {
		if (isValidData()) {
			if (id < 0) {	// insert new value into database
				// db.insert returns the new row id, or -1 on failure, which leaves the object
				// looking unsaved.
				if (mBlobs != null)
					id = (int) db.insert(TABLE_NAME, null, prepareContentValuesForSaving());
			}
			else {
				if (a_bForceInsert || !isIdExist(TABLE_NAME, FIELDS.ID.toString(), id)) {
					if (mBlobs != null)
						id = (int) db.insert(TABLE_NAME, null, prepareContentValuesForSaving(true));
				}
				else {
					if (isChanged(ChangedIndexType.FIELDS)) {
						ContentValues values = prepareContentValuesForSaving();
						if (values != null)
							db.update(TABLE_NAME, values, FIELDS.ID.toString()+" = ?",
								new String[] { String.valueOf(id) });
					}
				}
			}
			// Cleared even when nothing was written, e.g. while the list is null.
			resetChangedIndex(ChangedIndexType.FIELDS);
		}
	}	
	
	
	@Override
	public void load()
	{
		// The list is reset before the query, so a missing row leaves it null and nothing else is
		// changed.
		if (isValid()) {
			Cursor cur = db.rawQuery("Select * from " + TABLE_NAME + " where "
					+ FIELDS.ID.toString() + " = "
					+ Integer.valueOf(id).toString(), null);
			byte[] resultBlob = null;
			
			mBlobs = null;
			
			boolean needToSave = false;
			boolean needToUpdateUuid = false;
			if (cur.moveToFirst()) {
				resultBlob = cur.getBlob(FIELDS.VALUES.ordinal());	
				
				// The uuid column is read only from database version 6 on. An empty value gets a
				// fresh random UUID, which is written back after the cursor is closed.
				if (getDbVersion() >= 6) {
					String uuidStr = cur.getString(FIELDS.UUID.ordinal());
					if (TextUtils.isEmpty(uuidStr)) {
						this.mUuid = AppUtilsKt.randomUuid();
						needToUpdateUuid = true;
					}
					else {
						this.mUuid = AppUtilsKt.stringToUuid(uuidStr);
					}
				}
				if (!cur.isNull(FIELDS.CREATION_DATE.ordinal())) {
					_creationDate = new Date(cur.getLong(FIELDS.CREATION_DATE.ordinal()));
				}
				else {
					// A missing creation date is set to now and marked changed so that the save
					// below writes it into the row.
					_creationDate = AppUtilsKt.currentDate();
					setChangedIndex(ChangedIndexType.FIELDS);
					needToSave = true;
				}
				setContentBufferFromLoad(resultBlob);
			}
			// The cursor is closed before save and updateUuid run their own statements.
			cur.close();
			if (needToSave)
				this.save();
				
			// Cleared after the save so the loaded state counts as unchanged.
			resetChangedIndex(ChangedIndexType.FIELDS);
			if (needToUpdateUuid) {
				updateUuid(LxMedia.TABLE_NAME,
						LxMedia.FIELDS.ID.toString(),
						LxMedia.FIELDS.UUID.toString());
			}
		}
	}
	
	@Override
	public int getSize() {
		checkLazyLoading();
		// Returns 0 both for no list and for an empty one.
		return mBlobs != null ? mBlobs.size() : 0;
	}

	@Override
	public int addValue(ILxMediaValue a_Value) {
		checkLazyLoading();
		if (mBlobs == null)
			mBlobs = new ArrayList<LxMediaValue>();
		
		// The cast means only LxMediaValue instances can be added; the return value is the new
		// element's index.
		mBlobs.add((LxMediaValue) a_Value);
		setChangedIndex(ChangedIndexType.FIELDS);
		return mBlobs.size() - 1;
	}

	@Override
	public ILxMediaValue getValue(int a_Index) {
		checkLazyLoading();
		// Out-of-range indexes return null here, and setValue and deleteValue ignore them without
		// marking a change.
		if ((a_Index >= 0) && (a_Index < getSize())) {
			return mBlobs.get(a_Index);
		}		
		return null;
	}

	@Override
	public void setValue(int a_Index, ILxMediaValue a_Value) {
		checkLazyLoading();
		if ((a_Index >= 0) && (a_Index < getSize())) {
			mBlobs.set(a_Index, (LxMediaValue)a_Value);
			setChangedIndex(ChangedIndexType.FIELDS);
		}
	}

	@Override
	public void deleteValue(int a_Index) {
		checkLazyLoading();
		if ((a_Index >= 0) && (a_Index < getSize())) {
			mBlobs.remove(a_Index);
			setChangedIndex(ChangedIndexType.FIELDS);
		}
	}

	@Override
	public String toString() {
		return "image_id = " + id; 
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		LxMedia other = (LxMedia) obj;
		// Ids match when either side is unsaved (-1) or both are equal. Contents are not compared,
		// only null-ness and element count, and hashCode uses the same count so equal objects hash
		// alike.
		boolean isEqId = (id == -1 || other.id == -1 || id == other.id);
		
		if (mBlobs == null) {
			return (other.mBlobs == null);
		}
		else {
			return ((other.mBlobs != null) && (mBlobs.size() == other.getSize()) && isEqId);
		}
	}

	@Override
	public int hashCode() {
		if (mBlobs == null)
			return 0;
		else
			return mBlobs.size();
	}

	@Override
	public boolean isEqual(ILxMedia other) {

		LxMedia lxOther = (LxMedia)other;
		// Both sides are loaded first so a cached list can be compared with a stored one;
		// identical lists, including both null, count as equal, and otherwise values are compared
		// through CompareHelper.
		checkLazyLoading();
		lxOther.checkLazyLoading(); 
		
		if (this == other)
			return true;
		if (other == null)
			return false;
		
		if (mBlobs == lxOther.mBlobs)
			return true;
		else {
			if ((mBlobs == null) || (lxOther.mBlobs == null))
				return false;
			else {
				return CompareHelper.equal(mBlobs, lxOther.mBlobs);
			}
		}
	}

	// ILxMedia.getCreationDate()
	@Override
	public Date getCreationDate() {
		return _creationDate;
	}

	// ILxMedia.setCreationDate()
	@Override
	public void setCreationDate(Date aCreationDate) {
		_creationDate = aCreationDate;
	}

	@Override
	public Date getLastUpdateDate() {
		return AppUtilsKt.currentDate();
	}

	@Override
	public void setLastUpdateDate(Date aLastUpdateDate) {
		// the last update date is not stored; the getter always returns the current date
	}

	@Override
	public void setUUID(UUID aUUID) {
		// Loading first keeps a later lazy load from overwriting the new UUID with the stored one.
		checkLazyLoading();
		mUuid = aUUID;
	}

	@Override
	public UUID getUUID() {
		// Loading first fills in the stored UUID for a saved row.
		checkLazyLoading();
		return mUuid;
	}

	@Override
	public void recycle() {
		// For a stored row the next access reloads the values; for an unsaved one they are gone.
		mBlobs = null;
	}

}
