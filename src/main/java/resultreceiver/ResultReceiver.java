package resultreceiver;

import android.os.Parcelable;
import android.support.v4.media.h_2;

public class ResultReceiver implements android.os.Parcelable {
    public IResultReceiver receiver;

    public ResultReceiver() {
    }

    /**
     * Override to receive results delivered to this object.
     */
    public void onReceiveResult(int resultCode, android.os.Bundle resultData) {

    }

    /**
     * Send a result to the receiver, if one is attached.
     * @param resultCode Result code to deliver.
     * @param resultData Additional data to deliver.
     */
    public final void send(int resultCode, android.os.Bundle resultData) {
        if (receiver != null) {
            try {
                receiver.onResult(resultCode, resultData);
            } catch (android.os.RemoteException e) {
            }
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(android.os.Parcel out, int flags) {
        synchronized (this) {
            if (receiver == null) {
                receiver = new ResultReceiverStub(this);
            }
            out.writeStrongBinder(receiver.asBinder());
        }
    }

    public static final Parcelable.Creator<ResultReceiver> CREATOR = new h_2(20);

}
