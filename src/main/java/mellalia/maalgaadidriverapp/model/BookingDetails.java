/*
 * Carries everything the driver app tracks for one booking: ids, customer and customer-care
 * numbers, pickup and drop addresses with coordinates, vehicle and goods details, estimates,
 * charges, balances, timings, status flags and a list of drop points. Each accessor reads or
 * writes a single field with no checks and no derived values, so totals such as totalPayableAmount
 * hold only what the last setter stored and are not computed from the charges. Fields never set
 * read back as 0, false or null. The object is Serializable so a whole booking can travel as one
 * value.
 */
package mellalia.maalgaadidriverapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM computes one from the fields; adding or removing any
 * of them makes previously serialized bookings fail to read back with InvalidClassException.
 */
public class BookingDetails implements Serializable {

   /**
    * The int id and the String bookingID are independent; no code here derives one from the other.
    */
   private int id;
   private String bookingID;
   private String customerMobile;
   private String customerCareMobile;
   private String pickupAddress;
   /**
    * Coordinates are plain doubles with no range check, so an unset pickup or drop point reads as
    * 0.0, 0.0 rather than null.
    */
   private double pickupLat;
   private double pickupLng;
   private String dropAddress;
   private double dropLat;
   private double dropLng;
   /**
    * This count is kept apart from drop_points; neither setter updates the other, so the two can
    * disagree.
    */
   private int dropPoints;
   private String requiredVehicleName;
   private String goodsType;
   /**
    * Amounts mix double fields (offered amount, loading and unloading charges, estimates, mgBonus)
    * with float ones (trip charge, discount, waiting charge, totals, balances); a float keeps
    * about seven significant digits, so 12345.67f is stored as 12345.669921875.
    */
   private double offeredAmount;
   private String formula;
   /**
    * Booking, loading and unloading times are kept as Strings, so their format is whatever the
    * caller stored, and nothing here parses or compares them.
    */
   private String bookingTime;
   /**
    * Read through both getPodStatus and isPodStatus, which return this same field.
    */
   private boolean podStatus;
   private double loadingCharge;
   private double unloadingCharge;

   private double lowerEstAmount;
   private double higherEstAmount;
   private double lowerEstDistance;
   private double higherEstDistance;
   private int employeeId;
   private String paymentType;
   private boolean navigationStatus;
   private String bookingType;
   private double mgBonus;
   private double distanceToPickupLocation;
   /**
    * Statuses are raw ints stored as given; this class defines no meaning for their values.
    */
   private int loadingStatus;
   private int unloadingStatus;
   private String loadingTime;
   private String unloadingTime;
   /**
    * Per-kilometre and per-drop-point rates are floats stored as given; no charge is calculated
    * from them in this class.
    */
   private float ratePerKM;
   private float ratePerDropPoint;
   private double distanceTotal;
   private double distanceFree;
   private double distanceToCustomer;
   private double distanceTrip;
   private float discount;
   private float tripCharge;
   private float waitingCharge;
   private float totalPayableAmount;
   /**
    * This radius and geoFencingRadiusForCallBtn are separate settings; setting one leaves the
    * other unchanged.
    */
   private float geofenceRadius;
   private float driverBalance;
   private float customerBalance;
   private float estimatedTripCharge;
   private int allowedLULTime;
   /**
    * Allowed counts and times are ints stored as given, and this class compares nothing against
    * them; for example, dropPoints may exceed allowedDropPoints.
    */
   private int allowedDropPoints;
   private float maxDtcCharge;
   private int customerId;
   private float maxDtc;
   /**
    * The boolean fields named is... are exposed by accessors that drop the prefix, for example
    * isTripCodeRequired() and setTripCodeRequired(boolean).
    */
   private boolean isTripCodeRequired;
   private boolean isReferenceTextRequired;
   private boolean isFavDriver;
   private boolean isExclusiveDirver;
   private float mgBonusPercentage;
   private float eta;
    private float geoFencingRadiusForCallBtn;
    /**
     * Accessed as isCustomerNumberShow and setCustomerNumberShow, names that differ from this
     * field's.
     */
    private boolean isCustomerCareNumberShow;
    /**
     * Starts null, so getDrop_points returns null until setDrop_points runs; callers must check
     * before iterating.
     */
    List<LandmarkModel> drop_points = null;

   public float getGeoFencingRadiusForCallBtn() {
       return geoFencingRadiusForCallBtn;
   }

   public void setGeoFencingRadiusForCallBtn(float geoFencingRadiusForCallBtn) {
       this.geoFencingRadiusForCallBtn = geoFencingRadiusForCallBtn;
   }

   public float getGeofenceRadius() {
       return geofenceRadius;
   }

   public void setGeofenceRadius(float geofenceRadius) {
       this.geofenceRadius = geofenceRadius;
   }

   /**
    * Only mgBonus is assigned here; every other field keeps Java's default of 0, false or null.
    */
   public BookingDetails() {
       mgBonus = 0.00;
   }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookingID() {
        return bookingID;
    }

    public void setBookingID(String bookingID) {
        this.bookingID = bookingID;
    }

    public int getDropPoints() {
        return dropPoints;
    }

    public void setDropPoints(int dropPoints) {
        this.dropPoints = dropPoints;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getDropAddress() {
        return dropAddress;
    }

    public void setDropAddress(String dropAddress) {
        this.dropAddress = dropAddress;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public double getPickupLat() {
        return pickupLat;
    }

    public void setPickupLat(double pickupLat) {
        this.pickupLat = pickupLat;
    }

    public double getPickupLng() {
        return pickupLng;
    }

    public void setPickupLng(double pickupLng) {
        this.pickupLng = pickupLng;
    }

    public double getDropLat() {
        return dropLat;
    }

    public void setDropLat(double dropLat) {
        this.dropLat = dropLat;
    }

    public double getDropLng() {
        return dropLng;
    }

    public void setDropLng(double dropLng) {
        this.dropLng = dropLng;
    }

    public double getOfferedAmount() {
        return offeredAmount;
    }

    /**
     * Setters accept any value, including negatives or NaN, because none of them validate.
     */
    public void setOfferedAmount(double offeredAmount) {
        this.offeredAmount = offeredAmount;
    }

    /**
     * Nothing enforces lowerEstAmount <= higherEstAmount, or the same order for the estimated
     * distances; the four are set independently.
     */
    public double getHigherEstAmount() {
        return higherEstAmount;
    }

    public void setHigherEstAmount(double higherEstAmount) {
        this.higherEstAmount = higherEstAmount;
    }

    public double getLowerEstAmount() {
        return lowerEstAmount;
    }

    public void setLowerEstAmount(double lowerEstAmount) {
        this.lowerEstAmount = lowerEstAmount;
    }

    public double getHigherEstDistance() {
        return higherEstDistance;
    }

    public void setHigherEstDistance(double higherEstDistance) {
        this.higherEstDistance = higherEstDistance;
    }

    public double getLowerEstDistance() {
        return lowerEstDistance;
    }

    public void setLowerEstDistance(double lowerEstDistance) {
        this.lowerEstDistance = lowerEstDistance;
    }

    public double getLoadingCharge() {
        return loadingCharge;
    }

    public void setLoadingCharge(double loadingCharge) {
        this.loadingCharge = loadingCharge;
    }

    public double getUnloadingCharge() {
        return unloadingCharge;
    }

    public void setUnloadingCharge(double unloadingCharge) {
        this.unloadingCharge = unloadingCharge;
    }

    public boolean getPodStatus() {
        return podStatus;
    }

    public void setPodStatus(boolean podStatus) {
        this.podStatus = podStatus;
    }

    /**
     * Phone numbers are Strings, so formatting and leading zeros survive exactly as set.
     */
    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public String getCustomerCareMobile() {
        return customerCareMobile;
    }

    public void setCustomerCareMobile(String customerCareMobile) {
        this.customerCareMobile = customerCareMobile;
    }

    public int getAllowedDropPoints() {
        return allowedDropPoints;
    }

    public void setAllowedDropPoints(int allowedDropPoints) {
        this.allowedDropPoints = allowedDropPoints;
    }

    public int getAllowedLULTime() {
        return allowedLULTime;
    }

    public void setAllowedLULTime(int allowedLULTime) {
        this.allowedLULTime = allowedLULTime;
    }

    public float getTripCharge() {
        return tripCharge;
    }

    public void setTripCharge(float tripCharge) {
        this.tripCharge = tripCharge;
    }

    /**
     * Driver and customer balances are floats stored apart; nothing ties them to
     * totalPayableAmount.
     */
    public float getDriverBalance() {
        return driverBalance;
    }

    public void setDriverBalance(float driverBalance) {
        this.driverBalance = driverBalance;
    }

    public float getCustomerBalance() {
        return customerBalance;
    }

    public void setCustomerBalance(float customerBalance) {
        this.customerBalance = customerBalance;
    }

    public float getRatePerDropPoint() {
        return ratePerDropPoint;
    }

    public void setRatePerDropPoint(float ratePerDropPoint) {
        this.ratePerDropPoint = ratePerDropPoint;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getWaitingCharge() {
        return waitingCharge;
    }

    public void setWaitingCharge(float waitingCharge) {
        this.waitingCharge = waitingCharge;
    }

    public float getTotalPayableAmount() {
        return totalPayableAmount;
    }

    /**
     * Stores the total directly: setting tripCharge to 500 and discount to 50 leaves this at 0
     * until it is set itself.
     */
    public void setTotalPayableAmount(float totalPayableAmount) {
        this.totalPayableAmount = totalPayableAmount;
    }

    public double getDistanceTrip() {
        return distanceTrip;
    }

    public void setDistanceTrip(double distanceTrip) {
        this.distanceTrip = distanceTrip;
    }

    public double getDistanceToCustomer() {
        return distanceToCustomer;
    }

    public void setDistanceToCustomer(double distanceToCustomer) {
        this.distanceToCustomer = distanceToCustomer;
    }

    public double getDistanceFree() {
        return distanceFree;
    }

    public void setDistanceFree(double distanceFree) {
        this.distanceFree = distanceFree;
    }

    /**
     * The four distances are set separately; distanceTotal is not computed here as a sum of the
     * trip, free and to-customer distances.
     */
    public double getDistanceTotal() {
        return distanceTotal;
    }

    public void setDistanceTotal(double distanceTotal) {
        this.distanceTotal = distanceTotal;
    }

    public float getRatePerKM() {
        return ratePerKM;
    }

    public void setRatePerKM(float ratePerKM) {
        this.ratePerKM = ratePerKM;
    }

    public String getLoadingTime() {
        return loadingTime;
    }

    public void setLoadingTime(String loadingTime) {
        this.loadingTime = loadingTime;
    }

    public String getUnloadingTime() {
        return unloadingTime;
    }

    public void setUnloadingTime(String unloadingTime) {
        this.unloadingTime = unloadingTime;
    }

    public int getLoadingStatus() {
        return loadingStatus;
    }

    public void setLoadingStatus(int loadingStatus) {
        this.loadingStatus = loadingStatus;
    }

    public int getUnloadingStatus() {
        return unloadingStatus;
    }

    public void setUnloadingStatus(int unloadingStatus) {
        this.unloadingStatus = unloadingStatus;
    }

    /**
     * Held as a double separately from distanceToCustomer; this class never copies one into the
     * other.
     */
    public double getDistanceToPickupLocation() {
        return distanceToPickupLocation;
    }

    public void setDistanceToPickupLocation(double distanceToPickupLocation) {
        this.distanceToPickupLocation = distanceToPickupLocation;
    }

    public String getRequiredVehicleName() {
        return requiredVehicleName;
    }

    public void setRequiredVehicleName(String requiredVehicleName) {
        this.requiredVehicleName = requiredVehicleName;
    }

    public float getEstimatedTripCharge() {
        return estimatedTripCharge;
    }

    public void setEstimatedTripCharge(float estimatedTripCharge) {
        this.estimatedTripCharge = estimatedTripCharge;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * bookingType and paymentType are free-form Strings; no values are checked here.
     */
    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * navigationStatus is a plain flag with no side effects; setting it starts or stops nothing.
     */
    public boolean isNavigationStatus() {
        return navigationStatus;
    }

    public void setNavigationStatus(boolean navigationStatus) {
        this.navigationStatus = navigationStatus;
    }

    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public float getMaxDtcCharge() {
        return maxDtcCharge;
    }

    /**
     * maxDtcCharge and maxDtc are separate floats, and this class applies neither to any other
     * field.
     */
    public void setMaxDtcCharge(float maxDtcCharge) {
        this.maxDtcCharge = maxDtcCharge;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public float getMaxDtc() {
        return maxDtc;
    }

    public void setMaxDtc(float maxDtc) {
        this.maxDtc = maxDtc;
    }

    public boolean isTripCodeRequired() {
        return isTripCodeRequired;
    }

    public void setTripCodeRequired(boolean tripCodeRequired) {
        isTripCodeRequired = tripCodeRequired;
    }

    public boolean isReferenceTextRequired() {
        return isReferenceTextRequired;
    }

    public void setReferenceTextRequired(boolean referenceTextRequired) {
        isReferenceTextRequired = referenceTextRequired;
    }

    public boolean isFavDriver() {
        return isFavDriver;
    }

    public void setFavDriver(boolean favDriver) {
        isFavDriver = favDriver;
    }

    public boolean isExclusiveDirver() {
        return isExclusiveDirver;
    }

    public void setExclusiveDirver(boolean exclusiveDirver) {
        isExclusiveDirver = exclusiveDirver;
    }

    /**
     * The absolute bonus and mgBonusPercentage are separate; no code here converts the percentage
     * into the amount.
     */
    public double getMgBonus() {
        return mgBonus;
    }

    public void setMgBonus(double mgBonus) {
        this.mgBonus = mgBonus;
    }

    public float getMgBonusPercentage() {
        return mgBonusPercentage;
    }

    public void setMgBonusPercentage(float mgBonusPercentage) {
        this.mgBonusPercentage = mgBonusPercentage;
    }

    public float getEta() {
        return eta;
    }

    public void setEta(float eta) {
        this.eta = eta;
    }

    public boolean isPodStatus() {
        return podStatus;
    }

    public boolean isCustomerNumberShow() {
        return isCustomerCareNumberShow;
    }

    public void setCustomerNumberShow(boolean customerNumberShow) {
        isCustomerCareNumberShow = customerNumberShow;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing drop points through it
     * changes this booking.
     */
    public List<LandmarkModel> getDrop_points() {
        return drop_points;
    }

    /**
     * Keeps the given reference; serializing the booking then also writes this list, so the list
     * and every LandmarkModel in it must be serializable, or writeObject throws
     * NotSerializableException.
     */
    public void setDrop_points(List<LandmarkModel> drop_points) {
        this.drop_points = drop_points;
    }
}
