/*
 * Extends a Group with an owner (asset id, SIP id and alias) and a force-join flag, and carries
 * these across Parcels after the Group fields. Equality comes from compareTo. For a plain Group it
 * falls back to Group's ordering. For another AdHocGroup it matches on the flag, the owner ids and
 * the member list, and orders unequal groups by alias.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of assets that has an owner asset and can be force-joined.
 */
public class AdHocGroup extends Group implements Parcelable, Comparable<Group>
{
    public boolean forceJoin;
    public long ownerAssetId;
    public long ownerAssetSipId;
    public String ownerAlias;

    public AdHocGroup()
    {
        super();
        forceJoin = false;
        // -1 marks that no owner is set; the alias starts empty rather than null so hashCode can
        // run.
        ownerAssetId = -1;
        ownerAssetSipId = -1;
        ownerAlias = "";
    }

    public AdHocGroup(Parcel in)
    {
        // The Group part is read first because writeToParcel writes it first; the four own fields
        // follow in the same order.
        super(in);
        forceJoin = in.readByte() != 0;
        ownerAssetId = in.readLong();
        ownerAssetSipId = in.readLong();
        ownerAlias = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeByte((byte) (forceJoin ? 1 : 0));
        dest.writeLong(ownerAssetId);
        dest.writeLong(ownerAssetSipId);
        dest.writeString(ownerAlias);
    }

    @Override
    public boolean isAssetIDinGroup(Long assetId)
    {
        // Linear scan with Long.equals; a null assetId gives false as long as the list holds no
        // nulls.
        for (int i = 0; i < assetIds.size(); i++)
            if ((assetIds.get(i).equals(assetId)))
                return true;

        return false;
    }

    @Override
    public int compareTo(Group compared)
    {
        if (!( compared instanceof AdHocGroup)) return super.compareTo(compared);

        AdHocGroup adhocCompared = (AdHocGroup) compared;

        if(forceJoin == adhocCompared.forceJoin && ownerAssetId == adhocCompared.ownerAssetId &&
                ownerAssetSipId == adhocCompared.ownerAssetSipId && assetIds.equals(adhocCompared.assetIds))
            return 0;

        // Unequal groups with a missing alias on either side report 1, ranking this one after the
        // other.
        if (ownerAlias == null || adhocCompared.ownerAlias == null) return 1;
        else return this.ownerAlias.compareTo(adhocCompared.ownerAlias);
    }

    @Override
    public boolean equals(Object another) {
        return another instanceof AdHocGroup && compareTo((AdHocGroup)another)==0;
    }

    @Override
    public int hashCode() {
        // Only ownerAlias feeds the hash, so it must be non-null; alias "a" gives 23 * 21 + 97 =
        // 580.
        int hash = 23;
        hash = hash * 21 + ownerAlias.hashCode();
        return hash;
    }

    @Override
    public String toString()
    {
        return ((super.toString() + " | ownerAssetId: " + ownerAssetId + " | ownerAssetSipId: " + ownerAssetSipId +
                " | ownerAlias: " + ownerAlias + " | forceJoin: " + (forceJoin ? "true" : "false")));
    }

    public static final Creator CREATOR = new Creator<AdHocGroup>()
    {
        @Override
        public AdHocGroup createFromParcel(Parcel in)
        {
            return new AdHocGroup(in);
        }

        @Override
        public AdHocGroup[] newArray(int size)
        {
            return new AdHocGroup[size];
        }
    };
}
