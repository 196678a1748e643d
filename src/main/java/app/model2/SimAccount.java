/*
 * Immutable pairing of a telecom PhoneAccountHandle with an integer id, display label and phone
 * number, all set once in the constructor. Equality and hash code cover all four fields, and
 * handle equality is left to PhoneAccountHandle.equals.
 */
package app.model2;

import android.telecom.PhoneAccountHandle;

import kotlin.jvm.internal.Intrinsics;

public final class SimAccount {
    private final int id;
    private final PhoneAccountHandle handle;
    private final String label;
    private final String phoneNumber;

    public SimAccount(int id, PhoneAccountHandle handle, String label, String phoneNumber) {
        // A null handle, label or number throws here, so hashCode needs no null checks; the id is
        // not range-checked.
        Intrinsics.checkNotNullParameter(handle, "handle");
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        this.id = id;
        this.handle = handle;
        this.label = label;
        this.phoneNumber = phoneNumber;
    }

    public final PhoneAccountHandle getHandle() {
        return this.handle;
    }

    public final int getId() {
        return this.id;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SimAccount)) {
            return false;
        } else {
            SimAccount account = (SimAccount) other;
            if (this.id != account.id) {
                return false;
            } else if (!Intrinsics.areEqual(this.handle, account.handle)) {
                return false;
            } else if (!Intrinsics.areEqual(this.label, account.label)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.phoneNumber, account.phoneNumber);
            }
        }
    }

    @Override
    public int hashCode() {
        // Folds id, handle, label and number with multiplier 31. For example, id 2 contributes
        // 2*31 = 62 before the handle hash is added, and the sum can wrap on overflow.
        return ((this.id * 31 + this.handle.hashCode()) * 31 + this.label.hashCode()) * 31 + this.phoneNumber.hashCode();
    }

    @Override
    public String toString() {
        // The prefix reads SIMAccount, not the class name.
        return "SIMAccount(id=" + this.id + ", handle=" + this.handle + ", label=" + this.label + ", phoneNumber=" + this.phoneNumber + ")";
    }
}
