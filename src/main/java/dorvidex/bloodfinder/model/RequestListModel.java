/*
 * Plain data row with a setter per field, filled one field at a time. Every value except the
 * numeric id is kept as text, the date in sentOn included, so no parsing or formatting happens
 * here.
 */
package dorvidex.bloodfinder.model;

/**
 * One row of the requests received or sent; sender holds the other person's name.
 */
public class RequestListModel {
    private int id;
    private String sender;
    private String bloodGroup;
    private String location;
    /**
     * Kept as text, so leading zeros or a plus sign survive as set.
     */
    private String contactNumber;
    /**
     * Stored as whatever text is set; no date format is imposed.
     */
    private String sentOn;

    public void setId(int id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getSentOn() {
        return sentOn;
    }

    public void setSentOn(String sentOn) {
        this.sentOn = sentOn;
    }
}
