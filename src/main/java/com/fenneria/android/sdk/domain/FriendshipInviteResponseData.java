/*
 * Plain public-field holder for an invitation response: its date, id and inviter account id, plus
 * one Invitees record per invitee.
 */
package com.fenneria.android.sdk.domain;

import java.util.List;

public class FriendshipInviteResponseData {
    public long invitationDate;

    public int invitationId;

    public List<Invitees> invitees;

    public int inviterAccountId;

    /**
     * Each invitee record carries its own status, lookup type and value, hash and error message.
     */
    public static final class Invitees {
        public String errorMessage;

        public long expirationDate;

        public String invitationHash;

        public int invitationId;

        public int inviteId;

        public int inviteeAccountId;

        public String inviteeLookupType;

        public String inviteeLookupValue;

        public String inviteeStatus;

        public long updatedtime;
    }
}
