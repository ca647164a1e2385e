/*
 * Callback that receives upload progress as an integer percentage.
 */
package mellalia.maalgaadidriverapp.network;

public interface UploadingProcessListener {
    void onUploadingProcessChange(int percentage);
}
