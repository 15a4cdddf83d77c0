package com.syladex.fc.base.sqlite;

/**
 * Base persistence contract for IExtSerializer and IEntireDataBase. save, load and delete run
 * synchronously on the caller's thread.
 */
public interface ISerializer {
    
    /**
     * <p>Method saves data into database.</p>
     * <p><b>Note</b> an application flow freezes during data's storing. So, recommended to use {@link AsyncTask} for clients loading/saving.</p>
     */
    public void save();
    
    /**
     * <p>Method loads data into database.</p>
     * <p><b>Note</b> an application flow freezes during data's storing. So, recommended to use {@link AsyncTask} for clients loading/saving.</p>
     */
    public void load();

    /**
     * <p/>Method deletes data into database</p>
     */
    public void delete();
}
