/*
 * Holds one contact's name, first and last name, email and phone as nullable strings, and moves it
 * between Android components through Parcel. Equality is a field-by-field match, and equals and
 * hashCode build on compareTo.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AssetContact implements Parcelable, Comparable<AssetContact> {

    public String emailAddress;
    public String name;
    public String firstName;
    public String lastName;
    public String phoneNumber;

    public AssetContact() {
    }

    /**
     * Reads the five strings in exactly the order writeToParcel writes them. Reordering either
     * side shifts every value into the wrong field.
     */
    public AssetContact(Parcel in) {
        emailAddress = in.readString();
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        phoneNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(emailAddress);
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static field to rebuild contacts from a Parcel, delegating to the Parcel
     * constructor.
     */
    public static final Creator<AssetContact> CREATOR = new Creator<AssetContact>() {
        @Override
        public AssetContact createFromParcel(Parcel in) {
            return new AssetContact(in);
        }

        @Override
        public AssetContact[] newArray(int size) {
            return new AssetContact[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        return "Name: " + name + " | " +
                "FirstName: " + ((firstName == null) ? "null" : firstName) + " | " +
                "LastName: " + ((lastName == null) ? "null" : lastName) + " | " +
                "EmailAddress: " + ((emailAddress == null) ? "null" : emailAddress) + " | " +
                "PhoneNumber: " + ((phoneNumber == null) ? "null" : phoneNumber);
    }

    /**
     * Works as an equality test rather than an ordering. It returns 0 only when each of the five
     * fields is null on both sides or equal by String.equals. At the first field that differs it
     * returns 1, so it never returns a negative value.
     */
    @Override
    public int compareTo(@NonNull AssetContact assetContact) {
        // An empty branch means both names are null, and the check falls through to the next
        // field.
        if(name == null && assetContact.name == null){}
        else if(name == null || assetContact.name == null){ return 1; }
        else if(!name.equals(assetContact.name)){ return 1; }

        if(firstName == null && assetContact.firstName == null){}
        else if(firstName == null || assetContact.firstName == null){ return 1; }
        else if(!firstName.equals(assetContact.firstName)){ return 1; }

        if(lastName == null && assetContact.lastName == null){}
        else if(lastName == null || assetContact.lastName == null){ return 1; }
        else if(!lastName.equals(assetContact.lastName)){ return 1; }

        if(emailAddress == null && assetContact.emailAddress == null){}
        else if(emailAddress == null || assetContact.emailAddress == null){ return 1; }
        else if(!emailAddress.equals(assetContact.emailAddress)){ return 1; }

        if(phoneNumber == null && assetContact.phoneNumber == null){}
        else if(phoneNumber == null || assetContact.phoneNumber == null){ return 1; }
        else if(!phoneNumber.equals(assetContact.phoneNumber)){ return 1; }

        return 0;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Two contacts are equal exactly when compareTo finds all five fields matching.
        return compareTo(((AssetContact) obj)) == 0;
    }

    @Override
    public int hashCode() {
        // Uses only name, which equal contacts share, so equal contacts hash alike. For example, a
        // name of "A" gives 21 + 65 = 86, and a null name gives 21.
        return 21 + (name == null ? 0 : name.hashCode());
    }
}
