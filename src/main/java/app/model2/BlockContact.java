/*
 * Room entity for a blocked number, storing display name, photo URI and number. The unique index
 * on number keeps each number in at most one row. Value equality covers name, photoUri and number
 * but not id, so a freshly built contact equals its stored copy once those three fields match.
 */
package app.model2;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

@Entity(indices = {
        @Index(value = {"number"}, unique = true)
})
public final class BlockContact implements Serializable {
    // The constructor leaves this at 0, so Room assigns the key on insert; setId lets a loaded or
    // updated row carry its key.
    @PrimaryKey(autoGenerate = true)
    private int id;

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "photoUri")
    private String photoUri;

    @ColumnInfo(name = "number")
    private String number;

    public BlockContact(String name, String photoUri, String number) {
        // Null arguments throw before any field is set, so all three fields are non-null when
        // hashCode reads them.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(photoUri, "photoUri");
        Intrinsics.checkNotNullParameter(number, "number");
        this.name = name;
        this.photoUri = photoUri;
        this.number = number;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getNumber() {
        return this.number;
    }

    public final String getPhotoUri() {
        return this.photoUri;
    }

    public final void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BlockContact)) {
            return false;
        } else {
            BlockContact contact = (BlockContact) other;
            if (!Intrinsics.areEqual(this.name, contact.name)) {
                return false;
            } else if (!Intrinsics.areEqual(this.photoUri, contact.photoUri)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.number, contact.number);
            }
        }
    }

    @Override
    public int hashCode() {
        return (this.name.hashCode() * 31 + this.photoUri.hashCode()) * 31 + this.number.hashCode();
    }

    @Override
    public String toString() {
        return "BlockContact(name=" + this.name + ", photoUri=" + this.photoUri + ", number=" + this.number + ")";
    }
}
