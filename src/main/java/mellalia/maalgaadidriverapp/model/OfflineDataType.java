/*
 * Categories of data the app keeps for offline use.
 */
package mellalia.maalgaadidriverapp.model;

public enum  OfflineDataType {
    DriverComplaint,
    CancellationReason,
    RatingReason
}
