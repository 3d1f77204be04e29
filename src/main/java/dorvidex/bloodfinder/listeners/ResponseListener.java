/*
 * Callback that hands one result string back to its caller on success.
 */
package dorvidex.bloodfinder.listeners;

public interface ResponseListener
{
    void onSuccess(String result);
}
