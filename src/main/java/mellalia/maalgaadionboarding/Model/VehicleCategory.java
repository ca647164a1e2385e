package mellalia.maalgaadionboarding.Model;

/**
 * One vehicle category of a city: its id (sent as vehicle_category), its name and the onboarding
 * charges the owner pays for it. The fields are public because the first-visit screen fills them
 * directly; DataBaseHelper keeps only the id and the name.
 */
public class VehicleCategory {

    public String id;
    public String vehicleName;
    public String onboarding_charges;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getOnboarding_charges() {
        return onboarding_charges;
    }
}
