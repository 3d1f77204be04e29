/*
 * Holds mutable static state shared by the dialogs and helpers: the base request address that
 * Common appends encoded requests to, the user's current selection and location fields, and the
 * user-facing message strings. Common.GetCompleteAddress writes the location fields and
 * SearchDialog reads them. Every field is public, static and non-final, so any class can overwrite
 * it at runtime.
 */
package dorvidex.bloodfinder.utility;

public class AppConstants
{
    public static String BASE_URL = "https://service.example/api/api.php?request=";
    public static String file_URL = "https://service.example/api/";
    public static String GCMProjectKey = "YOUR_GCM_PROJECT_KEY";


    /**
     * Options shown by BloodGroupListDialog; it stays null until assigned elsewhere, and while
     * null the dialog shows no list.
     */
    public static String[] BloodGroupArray;

    public static String DeviceTokenId;
    /**
     * Last blood group searched for; SearchDialog pre-fills its field from this and overwrites it
     * only with a non-empty entry.
     */
    public static String SelectedBloodGroup = "";
    public static double Latitude = 0.0;
    public static double Longitude = 0.0;

    /**
     * These three are written together by Common.GetCompleteAddress and stay empty until a geocode
     * succeeds.
     */
    public static String CompleteAddress = "";
    public static String Country = "";
    public static String CityState = "";

    /**
     * Whether searches use the geocoded CityState; SearchDialog sets this from its checkbox on
     * each search.
     */
    public static boolean ApplyMyLocation = true;

    public static int userId=0;

    public static String NetworkError = "Connection failed. Please try again later.";
    public static String LoginSuccessful = "Already registered. Please visit your Profile.";
    public static String ServerNotResponding = "Server not responding. Please Try again later.";
    public static String NoInternetMsg = "Please check your Internet connection.";
    public static String SuccessfulRegistered = "Thanks for being a part of Blood Finder. Please Share this app with your colleagues and be a helping hand.";
    public static String RegisterFirst = "Please register first";
    public static String ContactNumberRequired = "Please add your contact number so that Receiver could contact you.";
    public static String SendRequest = "Do you want to send request";
    public static String RequestSent = "Request sent";
    public static String UpdatedProfile = "Profile successfully updated";
    public static String SaveFailed = "Save failed. Please try again.";
    public static String MustUpdateAppMsg = "New version is available. Please update app for more functionality.";
    public static String IsActiveMsg = "Your profile is deactivated. To activate please report us.";
    public static String ReportUsMsg = "Thanks for contact us. If required we will back to you soon.";
    public static String LocationNotFetched = "We are unable to fetch your location. Please allow location and register again.";
    public static String LoginCancelled = "Facebook login cancelled.";

}
