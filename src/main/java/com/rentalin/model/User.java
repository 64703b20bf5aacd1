/*
 * Represents a user built from an ApiUser, with a Gson name mapping on the id so the class can
 * also be read from JSON that uses an _id key. The constructor copies the profile fields but
 * leaves groupRole, groupRoleName, usergroupId and blocked null. Only blocked and verified have
 * setters here. The admin group list starts empty and grows through addAdminGroup.
 */
package com.rentalin.model;

import com.rentalin.api.ApiUser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class User {
    /**
     * Gson reads and writes this field under the JSON name _id.
     */
    @SerializedName("_id")
    private String id;
    private String firstName;
    private String lastName;
    private String zipCode;
    private String houseNumber;
    private Double longitude;
    private Double latitude;
    private String address;
    private String city;
    private String bio;
    private String remarks;
    private String subscribeDate;
    private String age;
    private int strength;
    private String email;
    private String birthDate;
    private String image;
    /**
     * The constructor and the methods here never assign groupRole, groupRoleName or usergroupId,
     * so they stay null on objects built from an ApiUser.
     */
    private Integer groupRole;
    private String groupRoleName;
    private Boolean verified;
    private String usergroupId;
    private Boolean blocked;
    private ArrayList<String> adminInGroups;

    public User(ApiUser apiUser) {
        this.id = apiUser.getId();
        this.firstName = apiUser.getFirstName();
        this.lastName = apiUser.getLastName();
        this.zipCode = apiUser.getZipCode();
        this.houseNumber = apiUser.getHouseNumber();
        this.latitude = apiUser.getLatitude();
        this.longitude = apiUser.getLongitude();
        this.address = apiUser.getAddress();
        this.city = apiUser.getCity();
        this.age = apiUser.getAge();
        this.strength = apiUser.getStrength();
        this.subscribeDate = apiUser.getSubscribeDate();
        this.remarks = apiUser.getRemarks();
        this.bio = apiUser.getBio();
        this.email = apiUser.getEmail();
        this.birthDate = apiUser.getBirthDate();
        this.image = apiUser.getImage();
        // Starts a fresh empty list instead of taking one from the ApiUser, so addAdminGroup never
        // meets a null list on objects built this way.
        this.adminInGroups = new ArrayList<>();
        this.verified = apiUser.getVerified();
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullName() {
        // A null part prints as the text null; firstName "A" with a null lastName gives "A null".
        return firstName + " " + lastName;
    }


    public String getZipCode() {
        return zipCode;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getBio() {
        return bio;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getSubscribeDate() {
        return subscribeDate;
    }

    public String getAge() {
        return age;
    }

    public int getStrength() {
        return strength;
    }

    public String getEmail() {
        return email;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getImage() { return image; }

    public Integer getGroupRole() {
        return groupRole;
    }

    public String getGroupRoleName() {
        return groupRoleName;
    }

    public String getUserGroupId() {
        return usergroupId;
    }

    /**
     * Returns the boxed value, which stays null on objects built from an ApiUser until setBlocked
     * is called.
     */
    public Boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public Boolean getVerified() {
        // Reports null as false, so callers get a definite answer even when no value was set.
        if(verified == null) {
            return false;
        }
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public ArrayList<String> getAdminInGroups() {
        return adminInGroups;
    }

    public void addAdminGroup(String adminGroup) {
        this.adminInGroups.add(adminGroup);
    }
}
