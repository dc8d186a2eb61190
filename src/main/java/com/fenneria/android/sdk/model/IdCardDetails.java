/*
 * Parses an insurance ID card JSON object into policy, insurer, policyholder, agent, vehicle,
 * address and driver data, and exposes each value through getters and setters. The JSON
 * constructor does all the parsing in one pass. It reads the flat string fields first, then the
 * INSURED_ADDRESS and VEHICLE_DETAILS arrays, then DRIVER_DETAILS, where the entry matching
 * DEVICE_DRIVER fills the device-driver names instead of joining the driver list. The JSON keys
 * are the enum constants' names, so the enums and the JSON format must stay in step. Driver,
 * InsuredAddress and VehicleDetails are non-static inner classes, so each instance is tied to an
 * IdCardDetails. An exception during parsing is logged, and the object is left partly filled.
 */
package com.fenneria.android.sdk.model;

import com.welvolin.directdrive.util.Log;
import com.fenneria.android.sdk.domain.DomainObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdCardDetails extends DomainObject {
    /**
     * Log tag, the simple class name, used by the constructor's debug and error messages.
     */
    private static final String TAG = IdCardDetails.class.getSimpleName();
    /**
     * The JSON constructor fills this only when VEHICLE_DETAILS is an array; otherwise it stays
     * null unless setVehicleDetails is called.
     */
    private List<VehicleDetails> mVehicleDetailsList;
    /**
     * The JSON constructor fills this only when INSURED_ADDRESS is an array; otherwise it stays
     * null unless setInsuredList is called.
     */
    private List<InsuredAddress> mInsuredList;
    /**
     * Created whenever the DRIVER_DETAILS key exists, so it can be empty; it holds only drivers
     * whose id differs from DEVICE_DRIVER.
     */
    private List<Driver> mDriverList;
    private String mPolicyExpirationDate;
    private String mPolicyStatus;
    private String mPolicyState;
    private String mInsurCompNaic;
    private String mInsurCompAddress;
    private String mPolicyEffectiveDate;
    private String mInsurCompName;
    private String mIdCardHeader;
    private String mAdditionalInformation;
    private String mPolicyType;
    /**
     * Stays 0 when SYNC_TIME is absent or 0, because optLong falls back to 0.
     */
    private long mSyncTime;
    private String mPrimaryPolicyHolderFirstName;
    private String mPrimaryPolicyHolderLastName;
    private String mPrimaryPolicyHolderMiddleName;
    private String mLocalAgentName;
    private String mLocalAgentPhone;
    /**
     * Taken from the DRIVER_DETAILS entry whose id matches DEVICE_DRIVER, not from a top-level
     * key; the same holds for the last name.
     */
    private String mDeviceDriverFirstName;
    private String mDeviceDriverLastName;
    /**
     * Raw DEVICE_DRIVER value; the constructor compares it with each driver's id as a string.
     */
    private String mDeviceDriver;
    /**
     * Both constructors set a fresh empty VehicleDetails here; parsing writes to
     * mVehicleDetailsList, not to this field.
     */
    public VehicleDetails vehicleDetails;
    /**
     * Both constructors set a fresh empty InsuredAddress here; parsed addresses go into
     * mInsuredList instead.
     */
    public InsuredAddress insurAdderss;



    /**
     * Each constant's name is used verbatim as a key inside each INSURED_ADDRESS element, so
     * renaming a constant changes the key that is read.
     */
    public enum INSUREDADDRESSENUM {
        id,
        address1,
        address2,
        city,
        postalCode,
        country,
        region,
        active,
        insertdtime,
        phone
    }

    /**
     * Each constant's name is used verbatim as a key inside each VEHICLE_DETAILS element, so
     * renaming a constant changes the key that is read.
     */
    public enum VEHICLEDETAILSENUM {
        id,
        make,
        model,
        year,
        active,
        insertdtime,
        abi,
        vin
    }

    /**
     * Each constant's name is the exact top-level JSON key for its field; renaming a constant
     * stops that field from being parsed.
     */
    public enum IDCARDDETAILSENUM {
        SYNC_TIME,
        POLICY_EXPIRATION_DATE,
        POLICY_STATUS,
        POLICY_STATE,
        INSURANCE_COMPANY_NAIC,
        INSURANCE_COMPANY_ADDRESS,
        POLICY_EFFECTIVE_DATE,
        INSURANCE_COMPANY_NAME,
        ID_CARD_HEADER,
        ADDITIONAL_INFORMATION,
        POLICY_TYPE,
        PRIMARY_POLICYHOLDER_FIRST_NAME,
        PRIMARY_POLICYHOLDER_MIDDLE_NAME,
        PRIMARY_POLICYHOLDER_LAST_NAME,
        VEHICLE_DETAILS,
        INSURED_ADDRESS,
        DRIVER_DETAILS,
        LOCAL_AGENT_NAME,
        LOCAL_AGENT_PHONE,
        DEVICE_DRIVER,
        DEVICE_DRIVER_FIRSTNAME,
        DEVICE_DRIVER_LASTNAME
    }

    /**
     * Returns the stored list itself, or null when no INSURED_ADDRESS array was parsed and nothing
     * was set.
     */
    public List<InsuredAddress> getInsuredList() {
        return mInsuredList;
    }

    /**
     * Stores the given reference as is; later changes to the caller's list show through here.
     */
    public void setInsuredList(List<InsuredAddress> mInsuredList) {
        this.mInsuredList = mInsuredList;
    }

    /**
     * Returns the stored list itself, or null when no VEHICLE_DETAILS array was parsed and nothing
     * was set.
     */
    public List<VehicleDetails> getVehicleDetails() {
        return mVehicleDetailsList;
    }

    /**
     * Stores the given reference as is; later changes to the caller's list show through here.
     */
    public void setVehicleDetails(List<VehicleDetails> vehicleDetails) {
        this.mVehicleDetailsList = vehicleDetails;
    }

    /**
     * Creates empty details with the two placeholder objects; every list stays null and every
     * string stays null.
     */
    public IdCardDetails() {
        insurAdderss = new InsuredAddress();
        vehicleDetails = new VehicleDetails();
    }

    /**
     * Reads every field from aIdCardDeatils in a fixed order. A null argument throws at the first
     * optString; the catch logs it, and only the two placeholder fields are set.
     */
    public IdCardDetails(JSONObject aIdCardDeatils) {
        try {
            // Created before any JSON access, so these two fields are non-null even if parsing
            // throws right away.
            insurAdderss = new InsuredAddress();
            vehicleDetails = new VehicleDetails();
            // Each string key is read twice, once for the check and once for the value. optString
            // yields the empty string for a missing key, so these fields get an empty string
            // rather than staying null.
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.POLICY_STATE.name()) != null)
                setPolicyState(aIdCardDeatils.optString(IDCARDDETAILSENUM.POLICY_STATE.name()));
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.POLICY_STATUS.name()) != null)
                setPolicyStatus(aIdCardDeatils.optString(IDCARDDETAILSENUM.POLICY_STATUS.name()));
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.POLICY_TYPE.name()) != null)
                setPolicyType(aIdCardDeatils.optString(IDCARDDETAILSENUM.POLICY_TYPE.name()));
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.INSURANCE_COMPANY_NAME.name()) != null)
                setInsurCompName(aIdCardDeatils.optString(IDCARDDETAILSENUM.INSURANCE_COMPANY_NAME.name()));
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.INSURANCE_COMPANY_NAIC.name()) != null)
                setInsurCompNaic(aIdCardDeatils.optString(IDCARDDETAILSENUM.INSURANCE_COMPANY_NAIC.name()));
            // optLong returns 0 for a missing or non-numeric value; for example, SYNC_TIME 1500
            // sets 1500, while an absent key leaves the default 0.
            if (aIdCardDeatils.optLong(IDCARDDETAILSENUM.SYNC_TIME.name()) != 0)
                setSyncTime(aIdCardDeatils.optLong(IDCARDDETAILSENUM.SYNC_TIME.name()));
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.INSURANCE_COMPANY_ADDRESS.name()) != null)
                setInsurCompAddress(aIdCardDeatils.optString(IDCARDDETAILSENUM.INSURANCE_COMPANY_ADDRESS.name()));
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.POLICY_EFFECTIVE_DATE.name()) != null)
                setPolicyEffectiveDate(aIdCardDeatils.optString(IDCARDDETAILSENUM.POLICY_EFFECTIVE_DATE.name()));
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.POLICY_EXPIRATION_DATE.name()) != null)
                setPolicyExpirationDate(aIdCardDeatils.optString(IDCARDDETAILSENUM.POLICY_EXPIRATION_DATE.name()));
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.ADDITIONAL_INFORMATION.name()) != null)
                setAdditionalInformation(aIdCardDeatils.optString(IDCARDDETAILSENUM.ADDITIONAL_INFORMATION.name()));
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.PRIMARY_POLICYHOLDER_FIRST_NAME.name()) != null)
                setPrimaryPolicyHolderFirstName(aIdCardDeatils.optString(IDCARDDETAILSENUM.PRIMARY_POLICYHOLDER_FIRST_NAME.name()));
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.PRIMARY_POLICYHOLDER_LAST_NAME.name()) != null)
                setPrimaryPolicyHolderLastName(aIdCardDeatils.optString(IDCARDDETAILSENUM.PRIMARY_POLICYHOLDER_LAST_NAME.name()));
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.PRIMARY_POLICYHOLDER_MIDDLE_NAME.name()) != null)
                setPrimaryPolicyHolderMiddleName(aIdCardDeatils.optString(IDCARDDETAILSENUM.PRIMARY_POLICYHOLDER_MIDDLE_NAME.name()));
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.LOCAL_AGENT_NAME.name()) != null)
                setLocalAgentName(aIdCardDeatils.optString(IDCARDDETAILSENUM.LOCAL_AGENT_NAME.name()));
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.LOCAL_AGENT_PHONE.name()) != null)
                setLocalAgentPhone(aIdCardDeatils.optString(IDCARDDETAILSENUM.LOCAL_AGENT_PHONE.name()));
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.ID_CARD_HEADER.name()) != null)
                setIdCardHeader(aIdCardDeatils.optString(IDCARDDETAILSENUM.ID_CARD_HEADER.name()));
            // Kept as a string so it can be compared below with each driver's id, also read
            // through optString.
            if (aIdCardDeatils.optString(IDCARDDETAILSENUM.DEVICE_DRIVER.name()) != null)
                setDeviceDriver(aIdCardDeatils.optString(IDCARDDETAILSENUM.DEVICE_DRIVER.name()));

            // The address list is rebuilt from scratch; each array element yields one
            // InsuredAddress, even when it holds none of the keys.
            if (aIdCardDeatils.optJSONArray(IDCARDDETAILSENUM.INSURED_ADDRESS.name()) != null) {
                mInsuredList = new ArrayList<InsuredAddress>();
                JSONArray jsonInsuredAddress = aIdCardDeatils
                        .optJSONArray(IDCARDDETAILSENUM.INSURED_ADDRESS
                        .name());
                if (jsonInsuredAddress != null) {
                    for (int i = 0; i < jsonInsuredAddress.length(); i++) {
                        // Inner-class instance, implicitly bound to this IdCardDetails.
                        InsuredAddress insurAdd = new InsuredAddress();
                        // optJSONObject returns null for an element that is not an object; the
                        // optString call below then throws, and the catch ends all remaining
                        // parsing, drivers included.
                        JSONObject jsonInsuredAddressObject = jsonInsuredAddress
                                .optJSONObject(i);
                        if (jsonInsuredAddressObject
                                .optString(INSUREDADDRESSENUM.address1.name()) != null) {
                            insurAdd.setAddress1(jsonInsuredAddressObject
                                    .optString(INSUREDADDRESSENUM.address1.name()));
                        }

                        if (jsonInsuredAddressObject
                                .optString(INSUREDADDRESSENUM.address2.name()) != null) {
                            insurAdd.setAddress2(jsonInsuredAddressObject
                                    .optString(INSUREDADDRESSENUM.address2.name()));
                        }

                        if (jsonInsuredAddressObject
                                .optString(INSUREDADDRESSENUM.city.name()) != null) {
                            insurAdd.setCity(jsonInsuredAddressObject
                                    .optString(INSUREDADDRESSENUM.city.name()));
                        }
                        if (jsonInsuredAddressObject
                                .optString(INSUREDADDRESSENUM.region.name()) != null) {
                            insurAdd.setRegion(jsonInsuredAddressObject
                                    .optString(INSUREDADDRESSENUM.region.name()));
                        }

                        if (jsonInsuredAddressObject
                                .optString(INSUREDADDRESSENUM.postalCode.name()) != null) {
                            insurAdd.setPostalCode(jsonInsuredAddressObject
                                    .optString(INSUREDADDRESSENUM.postalCode.name()));
                        }

                        if (jsonInsuredAddressObject
                                .optString(INSUREDADDRESSENUM.country.name()) != null) {
                            insurAdd.setCountry(jsonInsuredAddressObject
                                    .optString(INSUREDADDRESSENUM.country.name()));
                        }

                        if (jsonInsuredAddressObject
                                .optString(INSUREDADDRESSENUM.phone.name()) != null) {
                            insurAdd.setPhone(jsonInsuredAddressObject
                                    .optString(INSUREDADDRESSENUM.phone.name()));
                        }
                        // Added after all its keys are read, so the list order matches the JSON
                        // array order.
                        mInsuredList.add(insurAdd);
                    }
                }
            }

            // Built like the address list; only make, model, year and vin are read from each
            // element.
            if (aIdCardDeatils.optJSONArray(IDCARDDETAILSENUM.VEHICLE_DETAILS
                    .name()) != null) {
                mVehicleDetailsList = new ArrayList<VehicleDetails>();
                JSONArray jsonVehicleDetails = new JSONArray();
                jsonVehicleDetails = aIdCardDeatils
                        .optJSONArray(IDCARDDETAILSENUM.VEHICLE_DETAILS.name());
                // The array comes from the same key the guard above checked, so jsonVehicleDetails
                // is non-null here.
                for (int i = 0; i < jsonVehicleDetails.length(); i++) {
                    JSONObject jsonVehicleDetailsObject = new JSONObject();
                    jsonVehicleDetailsObject = jsonVehicleDetails
                            .optJSONObject(i);
                    // This local shadows the public vehicleDetails field, so the field keeps its
                    // placeholder.
                    VehicleDetails vehicleDetails = new VehicleDetails();
                    if (jsonVehicleDetailsObject
                            .optString(VEHICLEDETAILSENUM.make.name()) != null) {
                        vehicleDetails
                                .setMake(jsonVehicleDetailsObject
                                        .optString(VEHICLEDETAILSENUM.make.name()));
                    }

                    if (jsonVehicleDetailsObject
                            .optString(VEHICLEDETAILSENUM.model.name()) != null) {
                        vehicleDetails
                                .setModel(jsonVehicleDetailsObject
                                        .optString(VEHICLEDETAILSENUM.model.name()));
                    }

                    // optInt falls back to 0, so a missing year leaves mYear at 0; for example,
                    // {"year":2015} sets 2015.
                    if (jsonVehicleDetailsObject
                            .optInt(VEHICLEDETAILSENUM.year.name()) != 0) {
                        vehicleDetails.setYear(jsonVehicleDetailsObject.optInt(VEHICLEDETAILSENUM.year.name()));
                    }
                    if (jsonVehicleDetailsObject
                            .optString(VEHICLEDETAILSENUM.vin.name()) != null) {
                        vehicleDetails.setVin(jsonVehicleDetailsObject.optString(VEHICLEDETAILSENUM.vin.name()));
                    }
                    mVehicleDetailsList.add(vehicleDetails);
                }
            }

            // Logs whether DRIVER_DETAILS exists at all, before the branch that depends on it.
            Log.d(TAG, "aIdCardDeatils.has(IDCARDDETAILSENUM.DRIVER_DETAILS.name()" + aIdCardDeatils.has(IDCARDDETAILSENUM.DRIVER_DETAILS.name()));
            // Uses has() rather than optJSONArray, so the list is created even when the value is
            // not an array and the loop below is skipped.
            if (aIdCardDeatils.has(IDCARDDETAILSENUM.DRIVER_DETAILS.name())) {
                mDriverList = new ArrayList<Driver>();
                JSONArray drivers = aIdCardDeatils.optJSONArray(IDCARDDETAILSENUM.DRIVER_DETAILS.name());
                if (drivers != null) {
                    for (int i = 0; i < drivers.length(); i++) {
                        JSONObject driverObject = drivers.optJSONObject(i);
                        IdCardDetails.Driver driver = new IdCardDetails.Driver();
                        // A missing firstName or lastName becomes the empty string through
                        // optString.
                        driver.setFirstName(driverObject.optString("firstName"));
                        driver.setLastName(driverObject.optString("lastName"));
                        // A driver whose id string equals DEVICE_DRIVER only supplies the
                        // device-driver names and is left out of mDriverList. For example,
                        // DEVICE_DRIVER "7" matches a driver with numeric id 7, because optString
                        // turns 7 into "7".
                        if (driverObject.optString("id").equals(aIdCardDeatils.optString(IDCARDDETAILSENUM.DEVICE_DRIVER.name()))) {
                            setDeviceDriverFirstName(driver.getFirstName());
                            setDeviceDriverLastName(driver.getLastName());
                        } else {
                            // Details are key/value pairs; each recognised driverDetailsKeyId,
                            // compared without regard to case, fills one Driver field, and a later
                            // duplicate overwrites an earlier one.
                            JSONArray details = driverObject.optJSONArray("details");
                            if (details != null) {
                                for (int j = 0; j < details.length(); j++) {
                                    JSONObject detailsObject = details.optJSONObject(j);
                                    // Entries that lack either key are skipped, and key ids other
                                    // than the four below are ignored.
                                    if (detailsObject.has("driverDetailsKeyId") && detailsObject.has("value")) {
                                        if (detailsObject.optString("driverDetailsKeyId").equalsIgnoreCase("DRIVER_TYPE"))
                                            driver.setDriverType(detailsObject.optString("value"));
                                        else if (detailsObject.optString("driverDetailsKeyId").equalsIgnoreCase("DRIVER_NUMBER"))
                                            driver.setDriverNumber(detailsObject.optString("value"));
                                        else if (detailsObject.optString("driverDetailsKeyId").equalsIgnoreCase("DRIVER_BIRTH_DATE"))
                                            driver.setBirthDate(detailsObject.optString("value"));
                                        else if (detailsObject.optString("driverDetailsKeyId").equalsIgnoreCase("RELATION_TO_POLICY_HOLDER"))
                                            driver.setRelationToPolicyHolder(detailsObject.optString("value"));
                                    }
                                }
                            }
                            // Only drivers that did not match the device driver reach the list,
                            // each after its details are applied.
                            mDriverList.add(driver);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches every exception, so the constructor never throws; fields set before the
            // failure keep their values and the rest keep their defaults.
            Log.e(TAG, "Error: " + e.getMessage());
        }
    }

    public long getSyncTime() {
        return mSyncTime;
    }

    public void setSyncTime(long mSyncTime) {
        this.mSyncTime = mSyncTime;
    }

    public String getPolicyExpirationDate() {
        return mPolicyExpirationDate;
    }

    public void setPolicyExpirationDate(String mPolicyExpirationDate) {
        this.mPolicyExpirationDate = mPolicyExpirationDate;
    }

    public String getPolicyStatus() {
        return mPolicyStatus;
    }

    public void setPolicyStatus(String mPolicyStatus) {
        this.mPolicyStatus = mPolicyStatus;
    }

    public String getPolicyState() {
        return mPolicyState;
    }

    public void setPolicyState(String mPolicyState) {
        this.mPolicyState = mPolicyState;
    }

    public String getInsurCompNaic() {
        return mInsurCompNaic;
    }

    public void setInsurCompNaic(String mInsurCompNaic) {
        this.mInsurCompNaic = mInsurCompNaic;
    }

    public String getInsurCompAddress() {
        return mInsurCompAddress;
    }

    public void setInsurCompAddress(String mInsurCompAddress) {
        this.mInsurCompAddress = mInsurCompAddress;
    }

    public String getPolicyEffectiveDate() {
        return mPolicyEffectiveDate;
    }

    public void setPolicyEffectiveDate(String mPolicyEffectiveDate) {
        this.mPolicyEffectiveDate = mPolicyEffectiveDate;
    }

    public String getInsurCompName() {
        return mInsurCompName;
    }

    public void setInsurCompName(String mInsurCompName) {
        this.mInsurCompName = mInsurCompName;
    }

    public String getIdCardHeader() {
        return mIdCardHeader;
    }

    public void setIdCardHeader(String mIdCardHeader) {
        this.mIdCardHeader = mIdCardHeader;
    }

    public String getAdditionalInformation() {
        return mAdditionalInformation;
    }

    public void setAdditionalInformation(String mAdditionalInformation) {
        this.mAdditionalInformation = mAdditionalInformation;
    }

    public String getPolicyType() {
        return mPolicyType;
    }

    public void setPolicyType(String mPolicyType) {
        this.mPolicyType = mPolicyType;
    }

    public String getPrimaryPolicyHolderFirstName() {
        return mPrimaryPolicyHolderFirstName;
    }

    public void setPrimaryPolicyHolderFirstName(
            String mPrimaryPolicyHolderFirstName) {
        this.mPrimaryPolicyHolderFirstName = mPrimaryPolicyHolderFirstName;
    }

    public String getPrimaryPolicyHolderMiddleName() {
        return mPrimaryPolicyHolderMiddleName;
    }

    public void setPrimaryPolicyHolderMiddleName(
            String mPrimaryPolicyHolderMiddleName) {
        this.mPrimaryPolicyHolderMiddleName = mPrimaryPolicyHolderMiddleName;
    }

    public String getPrimaryPolicyHolderLastName() {
        return mPrimaryPolicyHolderLastName;
    }

    public void setPrimaryPolicyHolderLastName(
            String mPrimaryPolicyHolderLastName) {
        this.mPrimaryPolicyHolderLastName = mPrimaryPolicyHolderLastName;
    }

    public String getLocalAgentName() {
        return mLocalAgentName;
    }

    public void setLocalAgentName(String mLocalAgentName) {
        this.mLocalAgentName = mLocalAgentName;
    }

    public String getLocalAgentPhone() {
        return mLocalAgentPhone;
    }

    public void setLocalAgentPhone(String mLocalAgentPhone) {
        this.mLocalAgentPhone = mLocalAgentPhone;
    }

    /**
     * Returns the stored list itself; it is null when DRIVER_DETAILS was absent, and empty when
     * the key held no array or only the device driver.
     */
    public List<Driver> getDriverList() {
        return mDriverList;
    }

    public void setDriverList(List<Driver> mDriverList) {
        this.mDriverList = mDriverList;
    }

    /**
     * Set by the constructor only when a driver id matches DEVICE_DRIVER; otherwise null unless
     * set directly.
     */
    public String getDeviceDriverFirstName() {
        return mDeviceDriverFirstName;
    }

    public void setDeviceDriverFirstName(String mDeviceDriverFirstName) {
        this.mDeviceDriverFirstName = mDeviceDriverFirstName;
    }

    public String getDeviceDriverLastName() {
        return mDeviceDriverLastName;
    }

    public void setDeviceDriverLastName(String mDeviceDriverLastName) {
        this.mDeviceDriverLastName = mDeviceDriverLastName;
    }

    public String getDeviceDriver() {
        return mDeviceDriver;
    }

    public void setDeviceDriver(String mDeviceDriver) {
        this.mDeviceDriver = mDeviceDriver;
    }

    /**
     * Non-static inner class, so outside code must create it through an enclosing instance, as
     * outer.new Driver().
     */
    public class Driver {
        private String firstName;
        private String lastName;
        /**
         * driverNumber, driverType, birthDate and relationToPolicyHolder stay null unless a
         * matching details entry supplies them.
         */
        private String driverNumber;
        private String driverType;
        private String birthDate;
        private String relationToPolicyHolder;

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getDriverNumber() {
            return driverNumber;
        }

        public void setDriverNumber(String driverNumber) {
            this.driverNumber = driverNumber;
        }

        public String getDriverType() {
            return driverType;
        }

        public void setDriverType(String driverType) {
            this.driverType = driverType;
        }

        public String getBirthDate() {
            return birthDate;
        }

        public void setBirthDate(String birthDate) {
            this.birthDate = birthDate;
        }

        public String getRelationToPolicyHolder() {
            return relationToPolicyHolder;
        }

        public void setRelationToPolicyHolder(String relationToPolicyHolder) {
            this.relationToPolicyHolder = relationToPolicyHolder;
        }
    }

    /**
     * Non-static inner class for one address; each field the constructor reads is set to a string,
     * which is empty when its key is missing.
     */
    public class InsuredAddress {
        private String mAddress1;
        private String mAddress2;
        private String mCity;
        private String mPostalCode;
        private String mCountry;
        private String mRegion;
        private String mPhone;

        public String getAddress1() {
            return mAddress1;
        }

        public void setAddress1(String mAddress1) {
            this.mAddress1 = mAddress1;
        }

        public String getAddress2() {
            return mAddress2;
        }

        public void setAddress2(String mAddress2) {
            this.mAddress2 = mAddress2;
        }

        public String getCity() {
            return mCity;
        }

        public void setCity(String mCity) {
            this.mCity = mCity;
        }

        public String getPostalCode() {
            return mPostalCode;
        }

        public void setPostalCode(String mPostalCode) {
            this.mPostalCode = mPostalCode;
        }

        public String getCountry() {
            return mCountry;
        }

        public void setCountry(String mCountry) {
            this.mCountry = mCountry;
        }

        public String getPhone() {
            return mPhone;
        }

        public void setPhone(String mPhone) {
            this.mPhone = mPhone;
        }

        public void setRegion(String mRegion) {
            this.mRegion = mRegion;
        }

        public String getRegion() {
            return mRegion;
        }
    }

    /**
     * Non-static inner class for one vehicle; make, model and vin become empty strings when their
     * keys are missing, and year stays 0.
     */
    public class VehicleDetails {
        private String mMake;
        private String mModel;
        private String mVin;
        private int mYear;
        private boolean mActive;

        public String getmMake() {
            return mMake;
        }

        public void setMake(String mMake) {
            this.mMake = mMake;
        }

        public String getModel() {
            return mModel;
        }

        public void setModel(String mModel) {
            this.mModel = mModel;
        }

        public int getYear() {
            return mYear;
        }

        public void setYear(int mYear) {
            this.mYear = mYear;
        }

        public boolean isActive() {
            return mActive;
        }

        public void setActive(boolean mActive) {
            this.mActive = mActive;
        }

        public String getVin() {
            return mVin;
        }

        public void setVin(String mVin) {
            this.mVin = mVin;
        }

    }
}
