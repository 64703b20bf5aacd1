/*
 * Holds a group's details copied from an ApiGroup, plus three fields the API constructor leaves
 * unset (title, role and the other flag), which callers fill in through setters. The name-only
 * constructor leaves every other reference field null, houseNumber 0 and other false.
 * getInvitationCode picks one of the two invitation codes by comparing a role against the
 * ProfileHelper constants.
 */
package com.rentalin.model;

import com.rentalin.api.ApiGroup;
import com.rentalin.helper.ProfileHelper;

import java.util.ArrayList;

public class Group {

    private String id;
    private String title;
    private String name;
    private String description;
    private String zipCode;
    private int houseNumber;
    private Double latitude;
    private Double longitude;
    private Double distance;
    private String address;
    private String city;
    private ArrayList<User> members;
    private ArrayList<User> owners;
    /**
     * Primitive, so it is false until setOther is called; getOther boxes it into a Boolean that is
     * never null.
     */
    private boolean other;
    /**
     * Boxed role, null until setRole is called; the ApiGroup constructor does not set it.
     */
    private Integer role;
    private String image;
    private String applicantInvitationCode;
    private String responderInvitationCode;
    private String applicant;
    private String responder;
    private String applicantJoinName;
    private String responderJoinName;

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

    public Double getDistance() {
        return distance;
    }

    public Boolean getOther() {
        return other;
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

    public String getTitle() {
        return title;
    }

    public Integer getRole() {
        return role;
    }

    public String getApplicantInvitationCode() {
        return applicantInvitationCode;
    }

    public String getResponderInvitationCode() {
        return responderInvitationCode;
    }

    /**
     * Stores each value the ApiGroup getters return, so members and owners are the very lists
     * those getters hand back; title, role and other are not set here.
     */
    public Group(ApiGroup apiGroup) {
        id = apiGroup.getId();
        name = apiGroup.getName();
        description = apiGroup.getDescription();
        zipCode = apiGroup.getZipCode();
        houseNumber = apiGroup.getHouseNumber();
        latitude = apiGroup.getLatitude();
        longitude = apiGroup.getLongitude();
        distance = apiGroup.getdistance();
        address = apiGroup.getAdress();
        city = apiGroup.getCity();
        members = apiGroup.getMembers();
        owners = apiGroup.getOwners();
        applicantInvitationCode = apiGroup.getApplicantInvitationCode();
        responderInvitationCode = apiGroup.getResponderInvitationCode();
        image = apiGroup.getImage();
        applicant = apiGroup.getApplicant();
        responder = apiGroup.getResponder();
        applicantJoinName = apiGroup.getApplicantJoinName();
        responderJoinName = apiGroup.getResponderJoinName();
    }

    public Group(String name) {
        this.name = name;
    }

    /**
     * Unboxes the Boolean into the primitive field, so passing null throws a NullPointerException.
     */
    public void setOther(Boolean other) {
        this.other = other;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRole(Integer role) {
        this.role = role;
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

    /**
     * Only ROLE_VISITOR (3) selects the responder code; ROLE_ADMIN (1), ROLE_OCCUPANT (2) or any
     * other number returns the applicant code.
     */
    public String getInvitationCode(int selectedRole) {
        if(selectedRole == ProfileHelper.ROLE_VISITOR) {
            return getResponderInvitationCode();
        } else {
            return getApplicantInvitationCode();
        }
    }
}
