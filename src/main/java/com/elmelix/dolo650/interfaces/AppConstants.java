/*
 * Shared string keys, where each constant's value is the literal key text under which a value is
 * stored or read. UpdateOneSignalTokenService imports SESSION_TOKEN and ONE_SIGNAL_TOKEN
 * statically and reads them through SharedPrefsHelper. Interface fields are implicitly public
 * static final, so they work as compile-time constants.
 */
package com.elmelix.dolo650.interfaces;

public interface AppConstants {
    String TAG_TO = "tag_to";
    String TAG_FROM = "tag_from";
    String DESTINATION_LATITUDE = "destination_latitude";
    String DESTINATION_LONGITUDE = "destination_longitude";
    String SOURCE_LATITUDE = "source_latitude";
    String SOURCE_LONGITUDE = "source_longitude";
    String CARD_REGISTERED = "card_registered";
    String PROFILE_REGISTERED = "profile_registered";
    String PROFILE_ISSELECTED = "profile_isselected";
    String LICENSEPHOTO = "licensephoto";
    String PROFILEPHOTO = "profilephoto";
    String SHOPPHOTO = "shopphoto";
    String SEND_TAG = "send_tag";
    String PINCODE = "pincode";
    String REWARDPOINTS = "rewardpoints";
    String COUNTRY_CODE = "countrycode";
    String PHONE_NUMBER = "phonenumber";
    String MESSAGE = "message";
    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    String MRCODE = "mrcode";
    String ID = "id";
    String PLAYERID = "playerid";
    String TOKEN = "token";
    /**
     * The constant's name differs from its key text, so values saved through it sit under
     * "session".
     */
    String SESSION_TOKEN = "session";
    String NAME = "name";
    String EMAIL = "email";
    String MOBILENUMBER = "mobilenumber";
    String EMP_CODE = "empcode";
    String PLACENAME_FROM = "placename_from";
    String ADDRESS = "address";
    String ZIPCODE = "zipcode";
    String CITY = "city";
    String STATE = "state";
    String IS_FIRSTTIME_USER = "isFirstTimeUser";
    /**
     * Key for the OneSignal player id that UpdateOneSignalTokenService saves whenever the id
     * changes.
     */
    String ONE_SIGNAL_TOKEN = "one_signal_token";

}
