package mellalia.maalgaadionboarding.Model;

/**
 * One entry of the city list: the id sent as city_id and the name shown in the spinner.
 */
public class CityNames {

    private final String city_id;
    private final String city;

    public CityNames(String city_id, String city) {
        this.city_id = city_id;
        this.city = city;
    }

    public String getCity_id() {
        return city_id;
    }
}
