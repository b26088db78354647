/*
 * An installed app as passed between the profile copies: its ApplicationInfo, a label that
 * defaults to the package name, and state flags. Equality goes by package name, so entries from
 * the two profiles can be matched in sets and maps.
 */
package app.contacts;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One installed app of a profile, as the service lists it. Two entries of the same package are
 * equal, so an app in the work profile matches its copy in the main profile.
 */
public class PackageEntry implements Parcelable {

    public static final Creator<PackageEntry> CREATOR = new Creator<PackageEntry>() {
        @Override
        public PackageEntry createFromParcel(Parcel in) {
            // Fields are read in exactly the order writeToParcel writes them; changing one side
            // without the other shifts every later value.
            PackageEntry entry = new PackageEntry(ApplicationInfo.CREATOR.createFromParcel(in));
            entry.label = in.readString();
            entry.hidden = in.readInt() != 0;
            entry.frozen = in.readInt() != 0;
            entry.suspended = in.readInt() != 0;
            // workProfile and loading are not in the parcel, so a received entry always has them
            // false until the caller sets them.
            return entry;
        }

        @Override
        public PackageEntry[] newArray(int size) {
            return new PackageEntry[size];
        }
    };

    public final ApplicationInfo applicationInfo;
    public String label;
    /** Not shown in a launcher (no launcher activity). */
    public boolean hidden;
    /** Also installed in the work profile (set by the caller). */
    public boolean workProfile;
    /** Hidden by the profile owner. */
    public boolean frozen;
    public boolean suspended;
    /** Being installed right now (set by the caller). */
    public boolean loading;

    public PackageEntry(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
        // Falls back to the package name until a real label is set.
        this.label = applicationInfo.packageName;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        applicationInfo.writeToParcel(out, flags);
        out.writeString(label);
        out.writeInt(hidden ? 1 : 0);
        out.writeInt(frozen ? 1 : 0);
        out.writeInt(suspended ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        // Only the package name counts; the label and flags are ignored.
        return other instanceof PackageEntry
                && applicationInfo.packageName.equals(((PackageEntry) other).applicationInfo.packageName);
    }

    @Override
    public int hashCode() {
        return applicationInfo.packageName.hashCode();
    }
}
