// Stand-in for Google Play Services' AutocompleteFilter (play-services-places): a restriction on
// autocomplete predictions. The app passes none (null), so this one restricts nothing.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
