/*
 * Holds the list of people to invite in a friend-invite request. Each Invitees entry carries a
 * lookup type and value, optional extra information and an email flag, and can be passed through
 * an Android Parcel. Equality and hashing look only at the lookup value, so two entries with the
 * same value but different types count as the same entry in a HashSet.
 */
package com.fenneria.android.sdk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InviteFriendRequest {

	private List<Invitees> invitees;

	
	public List<Invitees> getInvitees() {
		return invitees;
	}

	public void setInvitees(List<Invitees> invitees) {
		this.invitees = invitees;
	}

	public static class Invitees implements Parcelable{
		
		/**
		 * Key that callers can use inside the extra information; nothing in this class reads it.
		 */
		public static final String EXTRA_INFO_FACEBOOK_USERNAME = "facebook_username";
		private String inviteeLookupType;
		private String inviteeLookupValue; 
		/**
		 * Written with Parcel.writeValue, so it must be null or a type Parcel can write, such as a
		 * String, boxed primitive, List, Map, Parcelable or Serializable; other types make
		 * writeToParcel throw.
		 */
		private Object extraInformation;
		
		private boolean sendEmail;
		
		public Object getExtraInformation() {
			return extraInformation;
		}
		public void setExtraInformation(Object extraInformation) {
			this.extraInformation = extraInformation;
		}
		public String getInviteeLookupType() {
			return inviteeLookupType;
		}
		public void setInviteeLookupType(String inviteeLookupType) {
			this.inviteeLookupType = inviteeLookupType;
		}
		public String getInviteeLookupValue() {
			return inviteeLookupValue;
		}
		public void setInviteeLookupValue(String inviteeLookupValue) {
			this.inviteeLookupValue = inviteeLookupValue;
		}
		public Invitees() {
			super();
		}
		
		/**
		 * Compares only inviteeLookupValue and ignores type, extra information and the email flag;
		 * two entries whose values are both null are equal.
		 */
		@Override
		public boolean equals(Object o) {
			Invitees inv = (Invitees)o;
			if (inviteeLookupValue == null) {
				return inv.inviteeLookupValue == null;
			}
			return inviteeLookupValue.equals(inv.inviteeLookupValue);
		}

		/**
		 * Kept consistent with equals by hashing only the lookup value, and 0 when it is null.
		 */
		@Override
		public int hashCode() {
			return inviteeLookupValue == null ? 0 : inviteeLookupValue.hashCode();
		}
		
		public boolean isSendEmail() {
			return sendEmail;
		}
		public void setSendEmail(boolean sendEmail) {
			this.sendEmail = sendEmail;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The order type, value, extra information, flag must match the read order in the Parcel
		 * constructor; the boolean travels as byte 1 or 0.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			
			dest.writeString(inviteeLookupType);
			dest.writeString(inviteeLookupValue);
			
			dest.writeValue(extraInformation);
			
			
			dest.writeByte((byte) (sendEmail ? 1 : 0));
		}
		
		
		protected Invitees(Parcel in) {
	        this.inviteeLookupType = in.readString();
	        this.inviteeLookupValue = in.readString();
	        this.extraInformation = in.readValue(Object.class.getClassLoader());
	        // Any non-zero byte reads back as true.
	        this.sendEmail = in.readByte() != 0;
	    }

	    /**
	     * Lets Android rebuild an Invitees from a Parcel through the protected constructor.
	     */
	    public static final Creator<Invitees> CREATOR = new Creator<Invitees>() {
	        @Override
	        public Invitees createFromParcel(Parcel source) {
	            return new Invitees(source);
	        }

	        @Override
	        public Invitees[] newArray(int size) {
	            return new Invitees[size];
	        }
	    };
		
	    
	}
}
