/*
 * Holds one account's name, email, birth date, password and social sign-in identifiers and tokens
 * as plain fields. The constructor sets them all together, and setters change them one at a time.
 * Most accessors override those of Account.
 */
package com.fenneria.android.sdk.domain;

public class DFAccount extends Account {

    private String email = "";
    private String firstName = "";
    private String lastName = "";
    private long DOB = 0;
    private String password = "";
    private String facebookID = "";
    private String facebookToken = "";
    private String twitterID = "";
    private String twitterToken = "";
    private String twitterSecretKey = "";

    /**
     * Every argument overwrites its field's empty-string or zero initializer, so a null passed
     * here is stored as null rather than left as an empty string.
     */
    public DFAccount(String aEmail, String aFName, String aLName, long aDOB, String aPassword, String aFaceBookID, String aFacebookToken, String aTwitterID, String aTwitterToken, String aTwitterSecretKey) {

        email = aEmail;
        firstName = aFName;
        lastName = aLName;
        DOB = aDOB;
        password = aPassword;
        facebookID = aFaceBookID;
        facebookToken = aFacebookToken;
        twitterID = aTwitterID;
        twitterToken = aTwitterToken;
        twitterSecretKey = aTwitterSecretKey;

    }

    /**
     * Stores the value that getEmail returns; the setter and the getter use different names.
     */
    @Override
    public void setEmailAddress(String aEmail) {

        email = aEmail;
    }

    public String getEmail() {

        return email;
    }

    @Override
    public void setFirstName(String aFName) {
        firstName = aFName;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public void setLastName(String aLName) {
        lastName = aLName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    /**
     * DOB is kept as a raw long and passed through with no unit conversion or range check.
     */
    public void setDOB(long aDOB) {
        DOB = aDOB;
    }

    public long getDOB() {
        return DOB;
    }

    @Override
    public void setPassword(String aPassword) {
        password = aPassword;
    }

    @Override
    public String getPassword() {
        return password;
    }


    public void setFaceBookID(String aFaceBookID) {
        facebookID = aFaceBookID;
    }

    public String getFaceBookID() {
        return facebookID;
    }

    @Override
    public void setFacebookToken(String aFacebookToken) {
        facebookToken = aFacebookToken;
    }

    @Override
    public String getFacebookToken() {
        return facebookToken;
    }


    public void setTwitterID(String aTwitterID) {
        twitterID = aTwitterID;
    }

    public String getTwitterID() {
        return twitterID;
    }

    @Override
    public void setTwitterToken(String aTwitterToken) {
        twitterToken = aTwitterToken;
    }

    @Override
    public String getTwitterToken() {
        return twitterToken;
    }

    @Override
    public void setTwitterSecretKey(String aTwitterSecretKey) {
        twitterSecretKey = aTwitterSecretKey;
    }

    @Override
    public String getTwitterSecretKey() {
        return twitterSecretKey;
    }
}
