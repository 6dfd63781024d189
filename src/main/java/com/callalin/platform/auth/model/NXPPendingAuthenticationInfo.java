/*
 * Carries a pending provider sign-in between Android components as a Parcelable. Each of the two
 * public constructors fills one case: the withdrawal expiry, or the inactive-account member
 * fields. The fields of the other case are left null or zero, and both constructors go through the
 * private one. writeToParcel flattens the provider info and then this object's fields in a fixed
 * order, and CREATOR reads them back in that same order, so the two must always change together.
 */
package com.callalin.platform.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A provider sign-in the caller still has to finish, with the server's code for it: a
 * withdrawal-pending account's expiry, or an inactive account's member id, guid and member type.
 */
public class NXPPendingAuthenticationInfo implements Parcelable {
    public final NXPProviderAuthenticationInfo providerInfo;
    public final long withdrawExpiresIn;
    public final String memberId;
    public final String guid;
    public final int memberType;
    public final int errorCode;

    public NXPPendingAuthenticationInfo(NXPProviderAuthenticationInfo providerInfo, long withdrawExpiresIn, int errorCode) {
        // The inactive-account fields are null, null and 0 here.
        this(providerInfo, withdrawExpiresIn, null, null, 0, errorCode);
    }

    public NXPPendingAuthenticationInfo(NXPProviderAuthenticationInfo providerInfo, String memberId, String guid,
                                        int memberType, int errorCode) {
        // withdrawExpiresIn is 0 for an inactive account.
        this(providerInfo, 0, memberId, guid, memberType, errorCode);
    }

    private NXPPendingAuthenticationInfo(NXPProviderAuthenticationInfo providerInfo, long withdrawExpiresIn,
                                         String memberId, String guid, int memberType, int errorCode) {
        this.providerInfo = providerInfo;
        this.withdrawExpiresIn = withdrawExpiresIn;
        this.memberId = memberId;
        this.guid = guid;
        this.memberType = memberType;
        this.errorCode = errorCode;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // providerInfo must be non-null, and its four fields are written before this object's own.
        out.writeInt(providerInfo.loginType);
        out.writeString(providerInfo.userId);
        // A null password array round-trips as null, since createCharArray returns null for what
        // writeCharArray wrote from null.
        out.writeCharArray(providerInfo.password);
        out.writeString(providerInfo.email);
        out.writeLong(withdrawExpiresIn);
        out.writeString(memberId);
        out.writeString(guid);
        out.writeInt(memberType);
        out.writeInt(errorCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NXPPendingAuthenticationInfo> CREATOR = new Creator<>() {
        @Override
        public NXPPendingAuthenticationInfo createFromParcel(Parcel in) {
            // Reads back in write order: login type, user id, password, email.
            NXPProviderAuthenticationInfo provider = new NXPProviderAuthenticationInfo(
                    in.readInt(), in.readString(), in.createCharArray(), in.readString());
            // Java evaluates arguments left to right, so these reads match the write order:
            // expiry, member id, guid, member type, error code.
            return new NXPPendingAuthenticationInfo(provider, in.readLong(), in.readString(), in.readString(),
                    in.readInt(), in.readInt());
        }

        @Override
        public NXPPendingAuthenticationInfo[] newArray(int size) {
            return new NXPPendingAuthenticationInfo[size];
        }
    };
}
