/*
 * Gson model of a group, read only through getters: identity and description, address fields,
 * coordinates, members and owners as User objects, whether visitors can join, an image, and
 * per-role data. Each of the two roles, applicant and responder, has a label, a join name and an
 * invitation code. VisibilityAdapter shows the name and uses the applicant and responder labels as
 * checkbox texts.
 */
package com.rentalin.api;

import com.rentalin.model.User;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApiGroup {

    @SerializedName("_id")
    private String id;
    private String name;
    private String description;
    private String zipCode;
    /**
     * An int here, unlike the String house number in ApiUser; it reads as 0 when the JSON leaves
     * it out.
     */
    private int houseNumber;
    /**
     * The JSON keys "lat" and "long" are mapped to these clearer field names.
     */
    @SerializedName("lat")
    private Double latitude;
    @SerializedName("long")
    private Double longitude;
    private String address;
    private String city;
    private ArrayList<User> members;
    private ArrayList<User> owners;
    private Boolean visitorsCanJoin;
    private String image;
    private String applicant;
    private String responder;
    private String applicantJoinName;
    private String responderJoinName;
    private String applicantInvitationCode;
    private String responderInvitationCode;
    /**
     * A boxed Double, so it stays null when the response carries no distance.
     */
    private Double distance;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getZipCode() {
        return zipCode;
    }

    public int getHouseNumber() {
        return houseNumber;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getdistance() {
        return distance;
    }

    public String getAdress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public ArrayList<User> getMembers() {
        return members;
    }

    public ArrayList<User> getOwners() {
        return owners;
    }

    public Boolean getVisitorsCanJoin() {
        return visitorsCanJoin;
    }

    public String getImage() {
        return image;
    }

    public String getApplicant() {
        return applicant;
    }

    public String getResponder() {
        return responder;
    }

    public String getApplicantJoinName() {
        return applicantJoinName;
    }

    public String getResponderJoinName() {
        return responderJoinName;
    }

    public String getApplicantInvitationCode() {
        return applicantInvitationCode;
    }

    public String getResponderInvitationCode() {
        return responderInvitationCode;
    }
}
