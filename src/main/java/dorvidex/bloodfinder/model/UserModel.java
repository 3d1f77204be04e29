/*
 * Plain data row for one donor, with a getter and setter per field and no logic. String fields
 * stay null until set and the two int fields start at zero.
 */
package dorvidex.bloodfinder.model;

/**
 * One donor row of a search.
 */
public class UserModel {
    /**
     * Zero until set; the server's user ids start at one, as the harness shows when the first
     * registered donor gets id 1.
     */
    private int userId;
    private String userName;
    private String userBloodgroup;
    private String userLocation;
    private String userGender;
    /**
     * The harness registers each donor with a Facebook id of "fb-" followed by the name, so rows
     * built from its server carry ids in that form.
     */
    private String facebookId;
    /**
     * An int, not a boolean, so callers compare it with numbers; a row whose value is never set
     * keeps zero.
     */
    private int requestSentToThisUser;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserBloodgroup() {
        return userBloodgroup;
    }

    public void setUserBloodgroup(String userBloodgroup) {
        this.userBloodgroup = userBloodgroup;
    }

    public String getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(String userLocation) {
        this.userLocation = userLocation;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public int getRequestSentToThisUser() {
        return requestSentToThisUser;
    }

    public void setRequestSentToThisUser(int requestSentToThisUser) {
        this.requestSentToThisUser = requestSentToThisUser;
    }
}
