/*
 * Gson model of a user profile returned by the API, holding identity, name, contact, address and
 * coordinate fields, personal details, an image and a verified flag. All fields are read through
 * getters only; "_id", "lat" and "long" are mapped to clearer names. Dates and age arrive as
 * strings and house number as a string too, so callers parse them if they need numbers.
 */
package com.rentalin.api;

import com.google.gson.annotations.SerializedName;

public class ApiUser {

    @SerializedName("_id")
    private String id;
    private String email;
    private String firstName;
    private String lastName;
    private String zipCode;
    private String houseNumber;
    @SerializedName("lat")
    private Double latitude;
    @SerializedName("long")
    private Double longitude;
    private String address;
    private String city;
    private String birthDate;
    private String bio;
    private String remarks;
    private String subscribeDate;
    private String age;
    private int strength;
    private String image;
    private String description;
    private Boolean verified;
    private int __v;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Joins the two names with one space; a missing part becomes the text null, so "Ann" and no
     * last name give "Ann null".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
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

    public String getBirthDate() {
        return birthDate;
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

    public String getImage() {
        return image;
    }

    public Boolean getVerified() {
        // A missing verified value reads as false, so callers always get true or false and never
        // null.
        return verified == null ? false : verified;
    }
}
