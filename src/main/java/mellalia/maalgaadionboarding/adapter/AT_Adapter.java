package mellalia.maalgaadionboarding.adapter;

/**
 * Type of the first-visit screens' unused autocomplete adapter field; nothing creates one.
 */
public class AT_Adapter {
}
