/*
 * Groups one friendship sync result into public lists, one per kind of change, plus a sync time,
 * with no behavior beyond field access.
 */
package com.fenneria.android.sdk.domain;

import java.util.List;

public class FriendshipStatusUpdates {
    public List<NewFriends> NEW_FRIENDS;

    public List<RemovedFriends> REMOVED_FRIENDS;

    public List<Blockers> BLOCKERS;

    public List<BlockersWhoUnblocked> BLOCKERS_WHO_UNBLOCKED;

    public List<BlockedUsers> BLOCKED_USERS;

    public List<ReceivedInvites> RECEIVED_INVITES;

    /**
     * Boxed Long, so it is null until set; getSYNC_TIME and setSYNC_TIME pass it through
     * unchanged.
     */
    public Long SYNC_TIME;

    public Long getSYNC_TIME() {
        return SYNC_TIME;
    }

    public void setSYNC_TIME(Long SYNC_TIME) {
        this.SYNC_TIME = SYNC_TIME;
    }

    /**
     * Both blocker types add nothing to Account, so their list entries are account objects of
     * distinct types.
     */
    public static final class BlockersWhoUnblocked extends Account {

    }

    public static final class Blockers extends Account {

    }

    /**
     * RemovedFriends, NewFriends and BlockedUsers declare identical fields yet are separate
     * classes, so one cannot stand in for another.
     */
    public static final class RemovedFriends {
        public String active;

        public String friendshipStatus;

        public int id;

        public Account inviteeAccount;

        public int inviteeAccountId;

        public int inviterAccountId;
    }

    public static final class NewFriends {
        public String active;

        public String friendshipStatus;

        public int id;

        public Account inviteeAccount;

        public int inviteeAccountId;

        public int inviterAccountId;

    }

    public static final class BlockedUsers {
        public String active;

        public String friendshipStatus;

        public int id;

        public Account inviteeAccount;

        public int inviteeAccountId;

        public int inviterAccountId;

    }

    /**
     * Unlike the friendship records, an invite carries the inviter's account and lookup fields
     * rather than invitee ids.
     */
    public static final class ReceivedInvites {
        public String active;

        public String invitationHash;

        public int inviteId;

        public String inviteeLookupType;

        public String inviteeLookupValue;

        public String inviteeStatus;

        public Account inviterAccount;
    }

}
