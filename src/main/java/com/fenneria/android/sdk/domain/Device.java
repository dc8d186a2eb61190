/*
 * Turns one device JSON object into a Device holding its ids, type and serial number, plus lists
 * of achievement types, achievements, configurations and trips. Each list element is built by its
 * own class's JSON constructor. After construction, setters can replace the lists, and add methods
 * grow them, creating a list on first use. parseDeviceToJSON goes the other way but writes only
 * the id.
 */
package com.fenneria.android.sdk.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device class contains all relevant API data for a device
 */
public class Device extends DomainObject {

    /**
     * Keys of the device JSON object; the configuration array is read from the singular key.
     */
    private final static String ID = "id";
    private final static String PORTFOLIO_ID = "portfolioId";
    private final static String DEVICE_TYPE = "deviceType";
    private final static String SERIAL_NUMBER = "serialNumber";
    private final static String PROGRAM_ID = "programId";
    private final static String CONFIGURATION = "configuration";
    private final static String ACHIEVEMENTS = "achievements";
    private final static String ACHIEVEMENT_TYPES = "achievementTypes";
    private final static String TRIPS = "trips";
    /**
     * This is the unique id of the device.
     */
    private Long id;

    /**
     * This is the portfolio to which it is assigned the device.
     */
    private Long portfolioId;
    
    /**
     * This is the program to which it is assigned the device.
     */ 
    private Long programId;

    /**
     * This is the type of device.
     */
    private Integer deviceType;

    
    /**
     * This is the device serial number (hardware id).
     */
    private String serialNumber;
    
    /**
     * Each list stays null when its key is absent. Getters return the held list itself, so a
     * caller's changes show in this device.
     */
    private List<Configuration> configurations;
    private List<Achievement> achievements;
    private List<AchievementType>achievementTypes;
    private List<Trip> trips;

    public Device(){

    }

    public Device(JSONObject aDeviceJSONObject){

    	// Without an id key nothing is parsed and every field stays null, the same as after the
    	// no-argument constructor.
    	if (aDeviceJSONObject != null && aDeviceJSONObject.has(ID)){

    		try{
    			if(aDeviceJSONObject.optJSONArray(ACHIEVEMENT_TYPES) != null) {
                    // The array is re-parsed from its text into a separate JSONArray. A
                    // JSONException from that jumps to the catch and skips all later sections.
                    JSONArray achievementTypesArray = new JSONArray(aDeviceJSONObject.optJSONArray(ACHIEVEMENT_TYPES).toString());
                    // The list is assigned before the length check, so an empty array leaves an
                    // empty list, while a missing key leaves null.
                    achievementTypes = new ArrayList<>();
                    if(achievementTypesArray != null && achievementTypesArray.length() > 0){
                        for(int i = 0; i < achievementTypesArray.length(); i++){
                            // optJSONObject gives null for a non-object entry; AchievementType's
                            // constructor accepts that and leaves the new element's fields unset.
                            achievementTypes.add(new AchievementType(achievementTypesArray.optJSONObject(i)));
                        }
                        this.setAchievementTypes(achievementTypes);
                    }
                }

    			// Achievements follow the same rule: an absent key leaves null and an empty array
    			// leaves an empty list. Achievement reads its argument directly, so each entry
    			// must be an object.
    			if(aDeviceJSONObject.optJSONArray(ACHIEVEMENTS) != null) {
                    JSONArray achievementsArray = new JSONArray(aDeviceJSONObject.optJSONArray(ACHIEVEMENTS).toString());
                    achievements = new ArrayList<>();
                    if (achievementsArray != null && achievementsArray.length() > 0) {
                        for (int i = 0; i < achievementsArray.length(); i++) {
                            achievements.add(new Achievement(achievementsArray.optJSONObject(i)));
                        }
                        this.setAchievements(achievements);
                    }
                }
                if(aDeviceJSONObject.optJSONArray(CONFIGURATION) != null) {
                    JSONArray configurationsArray = new JSONArray(aDeviceJSONObject.optJSONArray(CONFIGURATION).toString());
                    configurations = new ArrayList<>();
                    if (configurationsArray != null && configurationsArray.length() > 0) {
                        for (int i = 0; i < configurationsArray.length(); i++) {
                            configurations.add(new Configuration(configurationsArray.optJSONObject(i)));
                        }
                        this.setConfiguration(configurations);
                    }
                }
                // Trips, like configurations, are built by their own class from each entry, under
                // the same null and empty-list rules.
                if(aDeviceJSONObject.optJSONArray(TRIPS) != null) {
                    JSONArray tripsArray = new JSONArray(aDeviceJSONObject.optJSONArray(TRIPS).toString());
                    trips = new ArrayList<>();
                    if (tripsArray != null && tripsArray.length() > 0) {
                        for (int i = 0; i < tripsArray.length(); i++) {
                            trips.add(new Trip(tripsArray.optJSONObject(i)));
                        }
                        this.setTrips(trips);
                    }
                }
    			// Scalar fields are set after all four lists, so a JSONException above leaves them
    			// null. optInt and optLong give 0 for a value that is not a number.
    			this.setDeviceType(aDeviceJSONObject.optInt(DEVICE_TYPE));
    			this.setId(aDeviceJSONObject.optLong(ID));
    			this.setPortfolioId(aDeviceJSONObject.optLong(PORTFOLIO_ID));
    			this.setProgramId(aDeviceJSONObject.optLong(PROGRAM_ID));
    			this.setSerialNumber(aDeviceJSONObject.optString(SERIAL_NUMBER));
    		} catch (JSONException e) {
    			// The error is only printed, and the caller still receives the partly filled
    			// device.
    			e.printStackTrace();
    		}
    		
    	}
    }

    /**
     * This method parses a device object and returns a JSONObject representing the device.
     *
     *@param aDevice The device object that needs to be parsed.
     *
     * @return New JSONObject with the new parsed device.
     */
    public JSONObject parseDeviceToJSON(Device aDevice){
        // Serializes the argument, not this device, and only its id; a null id yields an empty
        // object.
        JSONObject retDeviceJSON = new JSONObject();

        try {
            if (aDevice.getId() != null)
                retDeviceJSON.put(ID, aDevice.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retDeviceJSON;
    }

	public Long getId() {
        return id;
    }

	public void setId(Long id) {
        this.id = id;
    }
	
	public Long getPortfolioId() {
        return portfolioId;
    }

	public void setPortfolioId(Long portfolioId) {
        this.portfolioId = portfolioId;
    }
	
	public Long getProgramId() {
        return programId;
    }

	public void setProgramId(Long programId) {
        this.programId = programId;
    }
	
	public Integer getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(Integer deviceType) {
		this.deviceType = deviceType;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	public List<Configuration> getConfiguration() {
		return configurations;
	}

	public void setConfiguration(List<Configuration> configuration) {
		this.configurations = configuration;
	}
	
	public void addConfiguration(Configuration aConfiguration){
		// Creates the list on first add, so adding works after the no-argument constructor or when
		// the JSON lacked the key.
		if(configurations == null)
			configurations = new ArrayList<>();

		configurations.add(aConfiguration);
	}

    public List<Achievement> getAchievements() {
        return achievements;
    }

    public void setAchievements(List<Achievement> aAchievements) {
        this.achievements = aAchievements;
    }

    public void addAchievement(Achievement aAchievement) {
        if (achievements == null)
            achievements = new ArrayList<>();

        achievements.add(aAchievement);
    }

    public List<AchievementType> getAchievementTypes() {
        return achievementTypes;
    }

    public void setAchievementTypes(List<AchievementType> aAchievementTypes) {
        this.achievementTypes = aAchievementTypes;
    }
    public void addAchievementType(AchievementType aAchievementType) {
        if (achievementTypes == null)
            achievementTypes = new ArrayList<>();

        achievementTypes.add(aAchievementType);
    }

    public List<Trip> getTrips() {
        return trips;
    }

    public void setTrips(List<Trip> aTrips) {
        this.trips = aTrips;
    }

    public void addTrip(Trip aTrip) {
        if (trips == null)
            trips = new ArrayList<>();

        trips.add(aTrip);
    }
}
