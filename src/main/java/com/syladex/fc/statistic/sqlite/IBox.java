/*
 * Declares a learning box: a stored, serializable, dated record with an order, group membership,
 * progress, a time difference and an action, reachable from its parent box collection.
 */
package com.syladex.fc.statistic.sqlite;

import com.syladex.fc.base.sqlite.IDataBaseHolder;
import com.syladex.fc.base.sqlite.IDate;
import com.syladex.fc.base.sqlite.ISerializer;
import com.syladex.fc.statistic.sqlite.impl.BoxAction;

public interface IBox extends IDataBaseHolder, ISerializer, IDate
{
    Boolean getUserName();
    int getOrder();
    int getGroupBoxId();
    String getGroupBoxName();
    int getProgress();
    String getName();
    IBoxes getBoxes();
    long getDiffInMillis();
    BoxAction getBoxAction();
    /**
     * These three predicates classify a box by its position in the learning sequence.
     */
    boolean isZeroBox();
    boolean isLearnedBox();
    boolean isFirstLearningBox();
    void setDiffInMillis(long timeDiff);
    void setName(String s);
    void setOrder(int i);
    void setGroupBoxId(int groupId);
    void setUserName(boolean userName);
    void setProgress(int progress);
    void setBoxAction(BoxAction action);
    void setGroupName(String groupName);
    public boolean equals(Object obj);
    /**
     * Overwrites this box's state with that of src.
     */
    public void copy(IBox src);
}
