/*
 * Gson bean for the delete check. A key missing from the reply leaves its flag false, so
 * hasAnyUnresolved is then false too.
 */
package com.brarara.qianji.network.api.book;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the book delete check: whether the owner and whether the members of a shared book
 * still have unresolved records in it.
 */
public class BookMemberInfo {

    @SerializedName("owner_unresolved")
    public boolean ownerHasUnresolved;

    @SerializedName("member_unresolved")
    public boolean memberHasUnresolved;

    public boolean hasAnyUnresolved() {
        return ownerHasUnresolved || memberHasUnresolved;
    }
}
