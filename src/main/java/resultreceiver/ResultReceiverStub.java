/*
 * Binder endpoint that carries results into a ResultReceiver. Incoming transactions are checked
 * against the interface descriptor. Code 1 unpacks a result code and an optional Bundle, then
 * forwards them through onResult to the wrapped receiver's onReceiveResult.
 */
package resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ResultReceiverStub extends Binder implements IResultReceiver {
    public static final int NO_FLAGS = 0;
    public final ResultReceiver resultReceiver;

    public ResultReceiverStub(ResultReceiver resultReceiver) {
        this.resultReceiver = resultReceiver;
        // Registering under the descriptor lets an in-process queryLocalInterface return this
        // object directly.
        attachInterface(this, this.DESCRIPTOR);
    }


    @Override
    public final void onResult(int resultCode, Bundle resultData) {
        this.resultReceiver.onReceiveResult(resultCode, resultData);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        final String descriptor = this.DESCRIPTOR;
        // Codes 1 through 16777215 are user-defined calls, so the caller's interface token is
        // enforced before any argument is read.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface(descriptor);
        }
        // INTERFACE_TRANSACTION ('_NTF'): reply with the interface descriptor
        if (code == 1598968902) {
            reply.writeString(descriptor);
            return true;
        }
        switch (code) {
            case 1: {
                final int resultCode = data.readInt();
                final android.os.Bundle resultData;
                // A nonzero flag int means a Bundle follows; zero delivers null data.
                if ((0 != data.readInt())) {
                    resultData = android.os.Bundle.CREATOR.createFromParcel(data);
                } else {
                    resultData = null;
                }
                this.onResult(resultCode, resultData);
                break;
            }
            default: {
                // Unknown codes fall back to the default Binder handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
        return true;
    }

}
