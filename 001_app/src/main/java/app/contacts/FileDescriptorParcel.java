/*
 * Lets a content Uri be handed to another process as a binder instead of an open file. The sending
 * side wraps its own ContentResolver in a UriOpener stub. The receiving side rebuilds a proxy from
 * the parcel and calls openFile(mode), which opens the Uri in the sender's process.
 */
package app.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import java.io.FileNotFoundException;

public class FileDescriptorParcel implements Parcelable {

    public UriOpener service;

    public FileDescriptorParcel(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        this.service = new UriOpener.Stub() {
            @Override
            public ParcelFileDescriptor openFile(String mode) {
                try {
                    return resolver.openFileDescriptor(uri, mode);

                } catch (FileNotFoundException e) {
                    // A missing file reaches the caller as a null descriptor, not as an exception.
                    return null;
                }
            }
        };
    }

    public FileDescriptorParcel(UriOpener service) {
        this.service = service;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBinderArray(new IBinder[] {this.service.asBinder()});
    }

    public static final Creator<FileDescriptorParcel> CREATOR = new Creator<FileDescriptorParcel>() {
        @Override
        public FileDescriptorParcel createFromParcel(Parcel in) {
            IBinder[] binders = new IBinder[1];
            // readBinderArray requires the target array to have the same length that writeToParcel
            // wrote, which is one.
            in.readBinderArray(binders);
            return new FileDescriptorParcel(UriOpener.Stub.asInterface(binders[0]));
        }

        @Override
        public FileDescriptorParcel[] newArray(int size) {
            // A negative size is clamped to an empty array.
            return new FileDescriptorParcel[Math.max(size, 0)];
        }
    };
}
