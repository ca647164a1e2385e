// Stand-in for Google Play Services' AutocompletePredictionBuffer (play-services-places): the
// predictions of one autocomplete query and its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * This buffer is not Iterable, unlike the Play Services one, so callers loop with getCount and
 * get.
 */
public class AutocompletePredictionBuffer {
    private final Status status;
    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        this.status = status;
        this.predictions = new ArrayList<>(predictions);
    }

    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return predictions.size();
    }

    public AutocompletePrediction get(int position) {
        return predictions.get(position);
    }

    public void release() {
        predictions.clear();
    }
}
