/*
 * Callback that receives the blood group picked from a list dialog.
 */
package dorvidex.bloodfinder.listeners;

public interface BloodGroupListItemClickListener
{
    void onClickProceed(String value);
}
