/*
 * Receives activity-recognition results and records when the device was last seen moving or still.
 * Confident bicycle, foot, running, vehicle or walking readings update the last-movement time. A
 * confident still reading updates the last-still time only when no movement was recorded in the
 * last 15 minutes, so the two timestamps in preferences work together.
 */
package mellalia.maalgaadidriverapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import mellalia.maalgaadidriverapp.utils.AppPreference;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;

public class ActivityRecognizedService extends IntentService {
    /**
     * Minimum confidence, in percent, for movement types; STILL uses a stricter 75.
     */
    final int mConfidence = 65;

    public ActivityRecognizedService(String name) {
        super(name);
    }

    public ActivityRecognizedService() {
        super("ActivityRecognizedService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without a recognition result are ignored.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

            handleDetectedActivities( result.getProbableActivities() );
        }
    }

    private void handleDetectedActivities(List<DetectedActivity> probableActivities) {
        Log.e("ActivityRecognition", "ListSize "+probableActivities.size());
        // Every probable activity is checked, so one result can update both timestamps if several
        // types pass their thresholds.
        for (DetectedActivity activity : probableActivities) {

            switch( activity.getType() ) {
                case DetectedActivity.ON_BICYCLE: {
                    Log.e( "ActivityRecognition", "On Bicycle: " + activity.getConfidence() );
                    if(activity.getConfidence() >= mConfidence){
                        previouslyMoved();
                    }
                    break;
                }
                case DetectedActivity.ON_FOOT: {
                    Log.e( "ActivityRecognition", "On Foot: " + activity.getConfidence() );
                    if(activity.getConfidence() >= mConfidence){
                        previouslyMoved();
                    }

                    break;
                }
                case DetectedActivity.RUNNING: {
                    Log.e( "ActivityRecognition", "Running: " + activity.getConfidence() );
                    if(activity.getConfidence() >= mConfidence){
                        previouslyMoved();
                    }
                    break;
                }
                case DetectedActivity.IN_VEHICLE: {
                    Log.e( "ActivityRecognition", "In Vehicle: " + activity.getConfidence() );
                    if(activity.getConfidence() >= mConfidence){
                        previouslyMoved();
                    }
                    break;
                }
                case DetectedActivity.STILL: {
                    Log.e( "ActivityRecognition", "Still: " + activity.getConfidence() );
                    if(activity.getConfidence() >= 75){
                        // Still only counts after 15 minutes without movement
                        if(System.currentTimeMillis() - AppPreference.getLastMovementTime(this) > 15*60*1000){
                            previouslyStill();
                        }
                    }
                    break;
                }
                // Tilting and unknown readings are only logged and change no timestamps.
                case DetectedActivity.TILTING: {
                    Log.e( "ActivityRecognition", "Tilting: " + activity.getConfidence() );
                    break;
                }
                case DetectedActivity.WALKING: {
                    Log.e( "ActivityRecognition", "Walking: " + activity.getConfidence() );
                    if(activity.getConfidence() >= mConfidence){
                        previouslyMoved();
                    }
                    break;
                }
                case DetectedActivity.UNKNOWN: {
                    Log.e( "ActivityRecognition", "Unknown: " + activity.getConfidence() );
                    break;
                }
                default:{
                    break;
                }
            }
        }
    }

    /**
     * Stores the current time as the last movement time, which the STILL check above reads back.
     */
    private void previouslyMoved() {
        AppPreference.setLastMovementTime(this, System.currentTimeMillis());
    }

    /**
     * Stores the current time as the last still time.
     */
    private void previouslyStill() {
        AppPreference.setLastStillTime(this, System.currentTimeMillis());
    }

}
