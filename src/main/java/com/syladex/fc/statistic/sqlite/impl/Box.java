/*
 * Maps a box to one row of the boxes SQLite table, holding order, group, name, time difference,
 * progress, action id, UUID and two dates. load reads a row by id into the fields, save inserts or
 * updates it, and delete removes it and notifies a logger and the parent. Most setters flag the
 * object as changed through setChangedIndex, while equals and copy compare and transfer the
 * in-memory fields. The order value decides whether a box is the zero, first learning or learned
 * box.
 */
package com.syladex.fc.statistic.sqlite.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.syladex.fc.base.sqlite.ChangedIndexType;
import com.syladex.fc.base.sqlite.IObjectActionLogger;
import com.syladex.fc.base.sqlite.ObjectActionType;
import com.syladex.fc.base.sqlite.impl.DataBaseHolder;
import com.syladex.fc.statistic.sqlite.IBox;
import com.syladex.fc.statistic.sqlite.IBoxes;

import java.util.Date;

import app.util2.AppUtilsKt;

public class Box extends DataBaseHolder implements IBox
{
    public static final String TABLE_NAME = "boxes";
    /**
     * Default creation and last-update time for every new box, in epoch milliseconds.
     */
    public static final long creationDataInMillisForBoxes = 1688148840000L;

    /**
     * Column names listed in table order: load reads each column by the constant's ordinal, so
     * this declaration order must match the table's column order.
     */
    public enum FIELDS
    {
        ID("id"),
        /**
         * Quoted because order is an SQL keyword.
         */
        ORDER("'order'"),
        GROUP_ID("group_id"),
        GROUP_NAME("group_name"),
        NAME("name"),
        USER_NAME("user_name"),
        UUID("uuid"),
        TIME_DIFF("time_diff"),
        PROGRESS("progress"),
        ACTION("action"),
        CREATION_DATE("creation_date"),
        LAST_UPDATE_DATE("last_update_date");

        private String name;

        FIELDS(String name)
        {
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Set in the constructor; these are the order values that mark the zero, first learning and
     * learned boxes.
     */
    public final int ZERO_BOX_ORDER;
    public final int FIRST_LEARNING_BOX_ORDER;
    public final int LEARNED_BOX_ORDER;

    private int order;
    private int groupId;
    private String groupName;
    private String name;
    private int user_name;
    private long timeDiff;
    private int progress;
    private int actionId;
    private java.util.Date creationDate;
    private java.util.Date lastUpdateDate;


    /**
     * A new box starts as the zero box outside any group (-1), with action MOVE_INTO_BOX_1 and
     * both dates at the fixed creation time; its changed index is STATISTIC, while the setters use
     * FIELDS.
     */
    public Box()
    {
        super();
        ZERO_BOX_ORDER = 0;
        FIRST_LEARNING_BOX_ORDER = 1;
        LEARNED_BOX_ORDER = 100;
        order = ZERO_BOX_ORDER;
        groupId = -1;
        groupName = "";
        name = "box";
        user_name = 0;
        timeDiff = 0;
        progress = 0;
        actionId = BoxAction.MOVE_INTO_BOX_1.getValue();
        creationDate = new java.util.Date(creationDataInMillisForBoxes);
        lastUpdateDate = new java.util.Date(creationDataInMillisForBoxes);
        this.setChangedIndex(ChangedIndexType.STATISTIC);
    }

    /**
     * Compares order, name, time difference, progress, group id, user-name flag, group name and
     * action; id, UUID and dates are ignored, so two rows with equal content but different ids are
     * equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        Box box = (Box)obj;

        if(box.order != this.order)
        {
            return false;
        }

        // The names are read from the other box, so a null name or group name there throws
        // NullPointerException.
        if(!box.name.equals(this.name))
        {
            return false;
        }

        if(box.timeDiff != this.timeDiff)
        {
            return false;
        }

        if(box.progress != this.progress)
        {
            return false;
        }

        if(box.groupId != this.groupId)
        {
            return false;
        }

        if(box.user_name != this.user_name)
        {
            return false;
        }

        if(!box.groupName.equals(this.groupName))
        {
            return false;
        }

        if(box.actionId != this.actionId)
        {
            return false;
        }

        return true;
    }

    /**
     * Does nothing for self, null or any src that is not exactly a Box; otherwise it copies every
     * field including id, sharing the same Date objects, and does not call setChangedIndex.
     */
    @Override
    public void copy(IBox src)
    {
        if (this == src)
        {
            return;
        }
        else if (src == null || getClass() != src.getClass())
        {
            return;
        }
        this.id = src.getId();
        this.order = src.getOrder();
        this.timeDiff = src.getDiffInMillis();
        this.name = src.getName();
        // The Boolean from getUserName goes back to the 1/0 int kept for the column.
        this.user_name = src.getUserName()?1:0;
        Box b = (Box)src;
        this.groupId = b.groupId;
        this.groupName = b.groupName;
        this.progress = b.progress;
        this.actionId = b.actionId;
        this.creationDate = b.creationDate;
        this.lastUpdateDate = b.lastUpdateDate;
    }


    public int getOrder()
    {
        return order;
    }
    public void setOrder(int i)
    {
        order = i;

        this.setChangedIndex(ChangedIndexType.FIELDS);
    }
    public String getName()
    {
        return name;
    }
    public void setName(String s)
    {
        name = s;

        this.setChangedIndex(ChangedIndexType.FIELDS);
    }

    /**
     * Only the stored value 1 counts as true.
     */
    public Boolean getUserName()
    {
        return this.user_name == 1;
    }

    /**
     * Unlike the other field setters, this one does not mark the box as changed.
     */
    public void setUserName(boolean userName)
    {
        this.user_name = (userName ? 1 : 0);
    }


    public int getGroupBoxId()
    {
        return groupId;
    }

    public void setGroupBoxId(int groupId)
    {
        this.groupId = groupId;
        this.setChangedIndex(ChangedIndexType.FIELDS);
    }
    
    public String getGroupBoxName()
    {
        return groupName;
    }


    public int getProgress()
    {
        return progress;
    }

    /**
     * Unchecked cast: a parent that is not an IBoxes throws ClassCastException.
     */
    public IBoxes getBoxes()
    {
        return (IBoxes) this.parent;
    }

    public long getDiffInMillis() {return timeDiff;}

    public void setDiffInMillis(long diff)
    {
        timeDiff = diff;
        this.setChangedIndex(ChangedIndexType.FIELDS);
    }

    /**
     * Looks up the BoxAction whose value equals the stored action id.
     */
    public BoxAction getBoxAction()
    {
        return BoxAction.Companion.getById(actionId);
    }


    public void setProgress(int progress)
    {
        this.progress = progress;
        this.setChangedIndex(ChangedIndexType.FIELDS);
    }

    public void setBoxAction(BoxAction action)
    {
        this.actionId = action.getValue();
        this.setChangedIndex(ChangedIndexType.FIELDS);
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
        this.setChangedIndex(ChangedIndexType.FIELDS);
    }

    /**
     * With the constructor's values, order 0 is the zero box, 1 the first learning box and 100 the
     * learned box; any other order, e.g. 3, satisfies none of the three predicates.
     */
    public boolean isZeroBox()
    {
        return this.order == ZERO_BOX_ORDER;
    }

    public boolean isLearnedBox()
    {
        return this.order == LEARNED_BOX_ORDER;
    }

    @Override
    public boolean isFirstLearningBox() { return this.order == FIRST_LEARNING_BOX_ORDER; }

    /**
     * Acts only when the holder is valid and the box has a database id; after deleting the row it
     * logs the deletion if a logger is set, then, if updatability is on, passes 8 and this id to
     * the parent's update.
     */
    @Override
    public void delete()
    {
        if(this.isValid() && this.id > -1)
        {
            db.delete(TABLE_NAME, FIELDS.ID.toString() + " = ?", new String[] { String.valueOf(this.id) });
            IObjectActionLogger logger = this.getObjectActionLogger();
            if(logger != null)
            {
                logger.add(ObjectActionType.DELETE, this);
            }
            if(this.getUpdatability())
            {
                this.getParent().update(8, this.id);
            }
        }
    }

    /**
     * Reads the row with this id; if there is none, the fields keep their current values. All
     * columns are fetched and indexed by FIELDS ordinal, so a table whose column order differs
     * from FIELDS would load values into the wrong fields.
     */
    @Override
    public void load()
    {
        if(this.isValid())
        {
            String[] params = { ((Integer)this.id).toString() };
            Cursor c = db.query(TABLE_NAME, null, "id = ?", params, null, null, null);
            if (c.moveToFirst())
            {
                this.name = c.getString(FIELDS.NAME.ordinal());

                this.user_name = c.getInt(FIELDS.USER_NAME.ordinal());

                this.mUuid = AppUtilsKt.stringToUuid(c.getString(FIELDS.UUID.ordinal()));

                this.order = c.getInt(FIELDS.ORDER.ordinal());

                this.groupId = c.getInt(FIELDS.GROUP_ID.ordinal());

                this.groupName = c.getString(FIELDS.GROUP_NAME.ordinal());

                this.timeDiff = c.getLong(FIELDS.TIME_DIFF.ordinal());

                this.progress = c.getInt(FIELDS.PROGRESS.ordinal());

                this.actionId = c.getInt(FIELDS.ACTION.ordinal());

                // Dates are stored as epoch milliseconds and rebuilt as Date objects.
                long date = c.getLong(FIELDS.CREATION_DATE.ordinal());
                this.creationDate = new Date(date);

                date = c.getLong(FIELDS.LAST_UPDATE_DATE.ordinal());
                this.lastUpdateDate = new Date(date);
            }
            c.close();
        }
    }

    /**
     * Writes only when isValidData holds, and generates a UUID first if none is set so that every
     * saved row has one.
     */
    @Override
    public void save()
    {
        if(this.isValidData())
        {
            ContentValues cv = new ContentValues();
            cv.put(FIELDS.ORDER.toString(), order);
            cv.put(FIELDS.NAME.toString(), name);
            cv.put(FIELDS.USER_NAME.toString(), user_name);
            cv.put(FIELDS.GROUP_ID.toString(), groupId);
            cv.put(FIELDS.GROUP_NAME.toString(), groupName);
            cv.put(FIELDS.TIME_DIFF.toString(), timeDiff);
            cv.put(FIELDS.PROGRESS.toString(), progress);
            cv.put(FIELDS.ACTION.toString(), actionId);
            cv.put(FIELDS.CREATION_DATE.toString(), creationDate.getTime());
            cv.put(FIELDS.LAST_UPDATE_DATE.toString(), lastUpdateDate.getTime());

            if(this.mUuid == null)
            {
                this.mUuid = AppUtilsKt.randomUuid();
            }

            cv.put(FIELDS.UUID.toString(), AppUtilsKt.uuidToString(this.mUuid));

            // Negative id inserts and takes the new row id; a non-negative id with no row inserts
            // with that explicit id; an existing id updates the row. db.insert returns -1 on
            // failure, and that value becomes the id.
            if (id < 0)
            {
                id = (int) db.insert(TABLE_NAME, null, cv);
            }
            else
            {
                if(!isIdExist(TABLE_NAME, FIELDS.ID.toString(), id))
                {
                    cv.put(FIELDS.ID.toString(), id);
                    id = (int) db.insert(TABLE_NAME, null, cv);
                }
                else
                {
                    db.update(TABLE_NAME, cv, FIELDS.ID.toString() + " = ?", new String[] { String.valueOf(id) });
                }
            }
        }
    }

    public Date getCreationDate()
    {
        return creationDate;
    }

    /**
     * The date setters do not mark the box as changed.
     */
    @Override
    public void setCreationDate(Date date)
    {
        creationDate = date;
    }

    public Date getLastUpdateDate()
    {
        return lastUpdateDate;
    }

    @Override
    public void setLastUpdateDate(Date date)
    {
        lastUpdateDate = date;
    }
}
