/*
 * Holds one friend or invitee: account and invitation identifiers, a name, email and phone lists,
 * social profile data, status flags, and which invitation channel is chosen. Instances compare by
 * name ignoring case, so a list of them can be ordered with Collections.sort.
 */
package com.welvolin.directdrive.activity;

import java.util.ArrayList;
import java.util.List;

public class DFFriend implements Comparable<DFFriend> {

	/**
	 * Neither constructor assigns databaseId. It is set only through setDatabaseId and starts at
	 * 0.
	 */
	private int accountId, databaseId, invitationId;
	private String invitationHash, type, name, fbId, fbUserName, profilePicURL, invitationStatus;
	private boolean hidden, syncComplete;
	private List<String> emails;
	private List<String> phoneNos;
	/**
	 * The channel flags start as text selected and email not selected under both constructors,
	 * because these initialisers run before either constructor body.
	 */
	private boolean isTextSelected = true;
	private boolean isEmailSelected = false;
	
	/**
	 * Starts both lists empty so callers can add to them without a null check. The other fields
	 * keep their defaults of null, 0 or false.
	 */
	public DFFriend() {	
		emails = new ArrayList<String>();
		phoneNos = new ArrayList<String>();
	}
	
	/**
	 * Stores the passed email and phone lists by reference, so later changes by the caller show
	 * through this object. A null argument leaves that list null.
	 */
	public DFFriend(int acctId, int invitId, String invitHash, String Type, String Name, List<String> emails, List<String> phoneNos, String FBId, String FBUsername, String profilePic, String invitStatus, boolean isHidden, boolean isSyncComplete) {
		accountId = acctId;	
		invitationId = invitId;
		invitationHash = invitHash;	
		type = Type;
		name = Name;
		this.emails = emails;
		this.phoneNos = phoneNos;
		fbUserName = FBUsername;
		profilePicURL = profilePic;
		invitationStatus = invitStatus;
		fbId = FBId;
		hidden = isHidden;
		syncComplete = isSyncComplete;
	}
	
	public String getInvitationHash() {
		return invitationHash;
	}

	public void setInvitationHash(String invitationHash) {
		this.invitationHash = invitationHash;
	}
	
	public String getProfilePicURL() {
		return profilePicURL;
	}

	public void setProfilePicURL(String profilePicURL) {
		this.profilePicURL = profilePicURL;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}
	
	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}
	
	public String getFbUserName() {
		return fbUserName;
	}

	public void setFbUserName(String fbUserName) {
		this.fbUserName = fbUserName;
	}

	public String getInvitationStatus() {
		return invitationStatus;
	}

	public void setInvitationStatus(String invitationStatus) {
		this.invitationStatus = invitationStatus;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isSyncComplete() {
		return syncComplete;
	}

	public void setSyncComplete(boolean syncComplete) {
		this.syncComplete = syncComplete;
	}
	
	public List<String> getPhoneNos() {
		return phoneNos;
	}

	public void setPhoneNos(List<String> phoneNos) {
		this.phoneNos = phoneNos;
	}

	public int getInvitationId() {
		return invitationId;
	}

	public void setInvitationId(int invitationId) {
		this.invitationId = invitationId;
	}

	public List<String> getEmails() {
		return emails;
	}

	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	@Override
	public int compareTo(DFFriend another) {
		// Orders by name without regard to case, so "alice" sorts before "Bob" because 'a' comes
		// before 'b'. Both names must be non-null, since compareToIgnoreCase is called on them
		// directly.
		return this.name.compareToIgnoreCase(another.name);
	}

	public int getDatabaseId() {
		return databaseId;
	}

	public void setDatabaseId(int databaseId) {
		this.databaseId = databaseId;
	}

	public boolean getEmailSelected() {
		return isEmailSelected;
	}

	public void setIsEmailSelected(boolean isEmailSelected) {
		this.isEmailSelected = isEmailSelected;
	}

	public boolean getTextSelected() {
		return isTextSelected;
	}

	public void setIsTextSelected(boolean isTextSelected) {
		this.isTextSelected = isTextSelected;
	}
}
