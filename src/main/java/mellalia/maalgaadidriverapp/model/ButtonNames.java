/*
 * Names the buttons a driver presses through a booking and maps each one to a fixed numeric
 * request id through getRequestId.
 */
package mellalia.maalgaadidriverapp.model;

public enum ButtonNames {
    AcceptButton,
    DeclineButton,
    ReachedToCustomer,
    StartTripAtPostPayment,
    PrePayment,
    SubmitBillAtPrePayment,
    StartTripAtPrePayment,
    ReachedToDestination,
    UnloadingDone,
    SubmitBillAtPostPayment,
    RatingButton,
    PODButton;

    /**
     * Ids come from the switch, not from ordinal(), so reordering the constants keeps them stable;
     * they also differ from declaration order: PrePayment, declared fifth, maps to 9, and
     * PODButton maps to 12. Passing null throws NullPointerException at the switch.
     */
    public static int getRequestId (ButtonNames buttonName) {
        int requestId = 0;
        switch (buttonName) {
            case  AcceptButton:
                // Accept Button Pressed
                requestId = 1;
                break;

            case DeclineButton:
                // Decline Button Pressed
                requestId = 2;
                break;

            case ReachedToCustomer:
                requestId = 3;
                break;

            case StartTripAtPostPayment:
                requestId = 4;
                break;

            case ReachedToDestination:
                requestId = 5;
                break;

            case UnloadingDone:
                requestId = 6;
                break;

            case SubmitBillAtPostPayment:
                requestId = 7;
                break;

            case RatingButton:
                requestId = 8;
                break;

            case PrePayment:
                requestId = 9;
                break;

            case SubmitBillAtPrePayment:
                requestId = 10;
                break;

            case StartTripAtPrePayment:
                requestId = 11;
                break;

            case PODButton:
                requestId = 12;
                break;

            // Every current constant has its own case, so 0 comes back only for a constant that
            // lacks one.
            default:
                // Return invalid id 0, as nothing matches
        }

        return requestId;
    }

}
