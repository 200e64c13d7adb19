/*
 * Wraps Parse's built-in user record as a typed subclass, with getters and setters over fields
 * named by the COL_ constants. Setters only put values on the local object and leave saving to the
 * caller; getOnlineStatus is the one method here that saves on its own. Getters turn a missing
 * field into a default such as "", -1, 0, 0.0 or "personal". The name, photo and installation
 * getters first call fetchIfNeeded, which may block on a network request and whose errors are not
 * rethrown. Gender and sign-up completion are stored as the strings "true" and "false", not as
 * booleans.
 */
package com.garmelia.rapidlove.Class;

import android.location.Location;
import android.text.TextUtils;

import com.garmelia.rapidlove.Utils.OnlineAgo;
import com.parse.GetDataCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Maps this subclass to Parse's built-in _User class, so the field names below are columns of that
 * class.
 */
@ParseClassName("_User")
public class User extends ParseUser {
    public static final String COL_ID = "objectId";
    public static final String COL_FIRST_NAME = "firstname";
    public static final String COL_LAST_NAME = "lastname";
    public static final String COL_BIO = "bio";
    public static final String COL_GENDER = "gender";
    public static final String COL_USERNAME = "username";
    public static final String COL_BIRTHDAY = "birthday";
    public static final String COL_AGE = "age";
    public static final String COL_GEO_POINT = "geoPoint";
    public static final String COL_COVER = "cover";
    public static final String COL_PHOTO_THUMB = "avatar_thumb";
    public static final String COL_PHOTO = "avatar";
    public static final String COL_ACCOUNT_NUMBER = "account_number";
    public static final String COL_LAST_ONLINE = "lastActive";
    public static final String COL_CREATED_AT = "createdAt";
    public static final String COL_BALANCE = "balance";
    public static final String COL_PHONE = "phone";
    public static final String COL_ACCOUNT_TYPE = "account_type";
    public static final String COL_NACIONALITY = "nationality";

    /**
     * These columns are read and written only through the accessors in this class.
     */
    private static final String COL_STREET = "street";
    private static final String COL_STREET_2 = "street2";
    private static final String COL_CITY = "city";
    private static final String COL_STATE = "state";
    private static final String COL_COUNTRY = "country";
    private static final String COL_ZIP = "zipcode";
    private static final String COL_EMAIL_VERIFIED = "emailVerified";
    private static final String COL_EMAIL = "email";
    private static final String COL_EMAILS = "emails";
    private static final String COL_SIGNUP_COMPLETED = "completed";
    private static final String COL_INSTALLATION = "installation";

    /**
     * Gender is stored as text: "true" is male and "false" is female. getGenderString, isMale and
     * isFemale compare against these same literals.
     */
    public static final String GENDER_MALE = "true";
    public static final String GENDER_FEMALE = "false";

    public static User getUser(){
        // The cast gives null when no user is logged in.
        return (User) getCurrentUser();
    }

    public static ParseQuery<User> getUserQuery(){
        return ParseQuery.getQuery(User.class);
    }

    /**
     * fetchIfNeeded loads the full record when this object holds only a pointer, so this call can
     * wait on the network. A failed fetch and a missing field both give "".
     */
    public String getColFirstName(){
        String firstName = "";
        try {
            String stringFirstName = fetchIfNeeded().getString(COL_FIRST_NAME);
            if (stringFirstName != null) {
                firstName = stringFirstName;
            }
        } catch (ParseException e) {
        }
        return firstName;
    }

    public void setColFirstName(String firstName){
        put(COL_FIRST_NAME, firstName);
    }

    public void setGeoPoint(double lat, double lon) {
        ParseGeoPoint geoPoint = new ParseGeoPoint(lat, lon);
        put(COL_GEO_POINT, geoPoint);
    }
    /**
     * Takes latitude and longitude from an Android Location and drops its other data, such as
     * altitude or accuracy.
     */
    public void setGeoPoint(Location l) {
        ParseGeoPoint geoPoint = new ParseGeoPoint(l.getLatitude(), l.getLongitude());
        put(COL_GEO_POINT, geoPoint);
    }
    /**
     * Side effect: a user with no "online" field gets "no" written and saved in the background;
     * where the save fails (another user's record) the write is undone, so that a later save that
     * points at this user doesn't fail with it. Any value other than "yes" reads as offline.
     */
    public String getOnlineStatus(){
        if (getString("online") == null){
            put("online", "no");
            saveInBackground(e -> {
                if (e != null) revert("online");
            });
            return "offline";
        }else if (getString("online").equals("yes"))
            return "online";
        return "offline";
    }

    public ParseGeoPoint getGeoPoint(){
        return (ParseGeoPoint) get(COL_GEO_POINT);
    }

    public void setGeoPoint(ParseGeoPoint geoPoint){
        put(COL_GEO_POINT, geoPoint);
    }

    /**
     * Longitude comes first. For example, lat 48.85661 and lon 2.35222 give "2.3522 : 48.8566".
     * String.format uses the default locale, so the decimal mark may be a comma. The result is ""
     * when no point is stored.
     */
    public String getGeoPointString(){
        String locationString = "";
        ParseGeoPoint geoPoint = (ParseGeoPoint) get(COL_GEO_POINT);
        if(geoPoint != null){
            locationString = String.format("%.4f : %.4f", geoPoint.getLongitude(), geoPoint.getLatitude());
        }
        return locationString;
    }
    /**
     * Writes the given date into lastActive, the same field that getOnlineTime and getLastActive
     * read.
     */
    public void setStilOnline(Date date){
        put(COL_LAST_ONLINE, date);
    }
    public String getOnlineTime(){
        Date date = getDate(COL_LAST_ONLINE);
        OnlineAgo onlineAgo = new OnlineAgo();

        // Passes the stored date to OnlineAgo; the date is null if lastActive was never set.
        return onlineAgo.getOnlineLast(date);
    }
    public Date getLastActive(){
        return getDate(COL_LAST_ONLINE);
    }

    /**
     * Uses the same fetch-then-default path as getColFirstName.
     */
    public String getColLastName(){
        String lastName = "";
        try {
            String stringLastName = fetchIfNeeded().getString(COL_LAST_NAME);
            if (stringLastName != null) {
                lastName = stringLastName;
            }
        } catch (ParseException e) {
        }
        return lastName;
    }
    public void setColLastName(String lastName){
        put(COL_LAST_NAME, lastName);
    }

    public String getColBio(){
        return getString(COL_BIO);
    }

    public void setColBio(String bio){
        put(COL_BIO, bio);
    }

    public void setBirthDay(Date data){
        put(COL_BIRTHDAY, data);
    }
    public Date getBithdate() {
        return getDate(COL_BIRTHDAY);
    }

    /**
     * Formats the birthday as dd/MM/yyyy in the default time zone. For example, 5 March 1990
     * becomes "05/03/1990". Returns null when no birthday is stored.
     */
    public String getBirthDate(){
        if(getBithdate() != null) {
            Date birthDate = getBithdate();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            return sdf.format(birthDate);
        }
        return null;
    }

    public Integer getAge(){
        // Parse's getInt gives 0 for a missing field, so the null check is what lets -1 stand for
        // "no age stored", apart from a real 0.
        if (getNumber(COL_AGE) == null)
            return -1;
        return getInt(COL_AGE);
    }

    public void setAge(int age){
        put(COL_AGE, age);
    }

    public String getColGender(){
        String gender = getString(COL_GENDER);
        if (gender != null){
            return gender;
        }
        return "";
    }

    public void setColGender(String gender){
        put(COL_GENDER, gender);
    }

    /**
     * Returns fixed English labels. Any value other than the two stored literals, including none
     * at all, gives "not_defined".
     */
    public String getGenderString(){
        if(TextUtils.equals(getString(COL_GENDER), "true")){
            return "Male";
        }else if(TextUtils.equals(getString(COL_GENDER), "false")){
            return "Female";
        }
        return "not_defined";
    }

    public void setGenderIsMale(boolean isMale){
        if(isMale){
            put(COL_GENDER, GENDER_MALE);
        }else if(!isMale){
            put(COL_GENDER, GENDER_FEMALE);
        }
    }

    /**
     * When no gender is stored, both isMale and isFemale return false.
     */
    public boolean isMale(){
        return TextUtils.equals(getString(COL_GENDER), "true");
    }

    public boolean isFemale(){
        return TextUtils.equals(getString(COL_GENDER), "false");
    }

    public String getColAccountType() {
        String accountType = getString(COL_ACCOUNT_TYPE);
        if (accountType != null) {
            return accountType;
        }
        // Accounts with no stored type are treated as personal.
        return "personal";
    }

    public void setColAccountType(String accountType) {
        put(COL_ACCOUNT_TYPE, accountType);
    }

    public String getColStreet() {
        return getString(COL_STREET);
    }

    public void setColStreet(String street){
        put(COL_STREET, street);
    }

    public String getColStreet2() {
        return getString(COL_STREET_2);
    }

    public void setColStreet2(String street2) {
        put(COL_STREET_2, street2);
    }

    public String getColCity() {
        return getString(COL_CITY);
    }

    public void setColCity(String city) {
        put(COL_CITY, city);
    }

    public String getColState() {
        return getString(COL_STATE);
    }

    public void setColState(String state) {
        put(COL_STATE, state);
    }

    public String getColZip() {
        return getString(COL_ZIP);
    }

    public void setColZip(String zip) {
        put(COL_ZIP, zip);
    }

    public String getColCountry() {
        return getString(COL_COUNTRY);
    }

    public void setColCountry(String country) {
        put(COL_COUNTRY, country);
    }

    @Override
    public String getEmail() {
        // Reads the raw "email" column directly, in place of ParseUser's own accessor.
        return getString(COL_EMAIL);
    }

    @Override
    public void setEmail(String email){
        put(COL_EMAIL, email);
    }

    /**
     * "emails" is a separate string column from "email" and is not kept in step with it.
     */
    public String getEmails() {
        return getString(COL_EMAILS);
    }

    public void setEmails(String emails){
        put(COL_EMAILS, emails);
    }

    /**
     * Only true counts as verified: the built-in boolean, or the exact string "true". Anything
     * else, including null, is "unverified".
     */
    public String getVerified(){
        if (TextUtils.equals(String.valueOf(get(COL_EMAIL_VERIFIED)), "true"))
            return "verified";
        else if(TextUtils.equals(String.valueOf(get(COL_EMAIL_VERIFIED)), "false"))
            return "unverified";
        return "unverified";
    }

    public boolean isVerified(){
        // String.valueOf turns a Boolean true and the string "true" into the same text. A missing
        // field becomes "null", which reads as not verified.
        String isVerified = String.valueOf(get(COL_EMAIL_VERIFIED));
        if(TextUtils.equals(isVerified, "true")){
            return true;
        }
        return false;
    }

    public boolean isCompleted(){
        // The flag is a string column, so a stored Boolean makes getString return null, and the
        // method returns false.
        String isCompleted = getString(COL_SIGNUP_COMPLETED);
        if (isCompleted != null){
            if(TextUtils.equals(isCompleted, "true")){
                return true;
            }
        }
        return false;
    }

    public void setCompleted(boolean completed){
        if(completed){
            put(COL_SIGNUP_COMPLETED, "true");
        }else{
            put(COL_SIGNUP_COMPLETED, "false");
        }
    }

    public String getPhotoUrl(){
        try {
            // Called only to load the record; the returned string is discarded, and the file is
            // read below through getParseFile.
            fetchIfNeeded().getString(COL_PHOTO);
        } catch (ParseException e) {
        }

        if (getParseFile(COL_PHOTO) != null)
            return getParseFile(COL_PHOTO).getUrl();
        return "";
    }

    public String getPhotoThumbUrl(){
        try {
            fetchIfNeeded().getString(COL_PHOTO_THUMB);
        } catch (ParseException e) {
        }

        if (getParseFile(COL_PHOTO_THUMB) != null)
            return getParseFile(COL_PHOTO_THUMB).getUrl();
        return "";
    }

    public String getCoverUrl(){
        // Unlike the avatar getters, this does not fetch first, so it sees only the fields already
        // loaded on this object.
        if (getParseFile(COL_COVER) != null){
            return getParseFile(COL_COVER).getUrl();
        }
        return "";
    }

    /**
     * Needs an avatar file on the record. The bytes download in the background and arrive in the
     * callback.
     */
    public void getAvatar(GetDataCallback callback){
        getParseFile(COL_PHOTO).getDataInBackground(callback);
    }

    public void getCover(GetDataCallback callback){
        getParseFile(COL_COVER).getDataInBackground(callback);
    }

    public void getAvatarThumb(GetDataCallback callback){
        getParseFile(COL_PHOTO_THUMB).getDataInBackground(callback);
    }

    public void setProfilePhoto(ParseFile file){
        put(COL_PHOTO, file);
    }
    public void setCoverPhoto(ParseFile file){
        put(COL_COVER, file);
    }
    public void setProfilePhotoThumb(ParseFile file){
        put(COL_PHOTO_THUMB, file);
    }

    public double getColBalance(){
        // 0.0 when no balance is stored; getDouble alone could not tell this case apart from a
        // stored zero.
        if (getNumber(COL_BALANCE) == null)
            return 0.0;
        return getDouble(COL_BALANCE);
    }

    public void setColBalance(double balance){
        put(COL_BALANCE, balance);
    }

    public String getColPhone(){
        String phone = getString(COL_PHONE);
        if(phone!= null){
            return phone;
        }
        return "";
    }

    public void setColPhone(String phone){
        put(COL_PHONE, phone);
    }

    public Integer getColAccountNumber(){
        // The default here is 0, not -1 as in getAge.
        if (getNumber(COL_ACCOUNT_NUMBER) == null)
            return 0;
        return getInt(COL_ACCOUNT_NUMBER);
    }

    public void setColAccountNumber(int accountNumber){
        put(COL_ACCOUNT_NUMBER, accountNumber);
    }

    /**
     * Returns null when the fetch fails or no installation pointer is stored.
     */
    public ParseInstallation getInstallation(){
        try {
            return (ParseInstallation) fetchIfNeeded().get(COL_INSTALLATION);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setInstallation(ParseInstallation installation){
        put(COL_INSTALLATION, installation);
    }
}
