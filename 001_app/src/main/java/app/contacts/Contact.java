/*
 * A parcelable contact row holding a name, photo URI, number and whitelist flag; two contacts
 * compare equal by name and number only.
 */
package app.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone contact and whether it is whitelisted for the work profile (also known as
 * de.talrolia.vault.util.Contact).
 */
public class Contact implements Parcelable {

    /**
     * Reads the four fields in the order writeToParcel writes them; the flag arrives as an int,
     * and any non-zero value means whitelisted.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in.readString(), in.readString(), in.readString(), in.readInt() != 0);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public String name;
    public String photoUri;
    public String number;
    public boolean whitelisted;

    public Contact(String name, String photoUri, String number, boolean whitelisted) {
        this.name = name;
        this.photoUri = photoUri;
        this.number = number;
        this.whitelisted = whitelisted;
    }

    public Contact(String name, String photoUri, String number) {
        this(name, photoUri, number, false);
    }

    public String getDisplayName() {
        return name;
    }

    /** The same person and number, whitelisted or not. */
    @Override
    public boolean equals(Object other) {
        // Objects.equals lets a null name or number match another null, so two contacts without a
        // number are equal when their names match.
        return other instanceof Contact && java.util.Objects.equals(name, ((Contact) other).name)
                && java.util.Objects.equals(number, ((Contact) other).number);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so contacts that differ only in photo or
        // whitelist flag share a hash and a HashSet keeps just one of them.
        return java.util.Objects.hash(name, number);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(photoUri);
        out.writeString(number);
        out.writeInt(whitelisted ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
