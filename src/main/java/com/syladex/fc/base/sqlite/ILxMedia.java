/*
 * Indexed container of ILxMediaValue entries that also joins the database hierarchy, so it can be
 * saved, cloned, compared and time-stamped.
 */
package com.syladex.fc.base.sqlite;

public interface ILxMedia extends IExtSerializer, IDataBaseHolder, IClone<ILxMedia>, IComparable<ILxMedia>, IDate {
    public void 			setValue(int index, ILxMediaValue value);
    public ILxMediaValue 	getValue(int index);
    public int 				addValue(ILxMediaValue value);
    public int 				getSize();
    public void 			deleteValue(int index);
    public void 			recycle();
}
