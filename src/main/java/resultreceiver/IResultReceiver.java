package resultreceiver;

/**
 * Binder interface through which a result code and optional data are sent back.
 */
public interface IResultReceiver extends android.os.IInterface {
    public static final java.lang.String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

    /**
     * Delivers a result code and optional data to this receiver.
     */
    void onResult(int resultCode, android.os.Bundle resultData)
            throws android.os.RemoteException;
}
