/*
 * Models one user of the service and moves it between three forms. initWithObject parses it from a
 * server JSON object, setValuesWithUser copies it field by field into an existing instance, and
 * writeToParcel flattens it into an Android Parcel. initWithObject fills the fields and returns
 * this only when validation passes, so callers treat a null result as a rejected record. The
 * parcel write and read sequences must keep the same field order.
 */
package net.syriren.galachaosdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.syriren.galachaosdk.util.JSONParser;

import org.json.JSONObject;

public class CHAOUser implements Parcelable {

    /**
     * Privilege codes; None (0) is also the result for an unknown privilege string, and it makes
     * validation fail.
     */
    public static final int CHAOUserPrivilegeNone = 0;
    public static final int CHAOUserPrivilegeGuest = 1;
    public static final int CHAOUserPrivilegeNormal = 2;
    public static final int CHAOUserPrivilegeAuthorized = 3;

    public String sequenceID;
    public String nickname;
    public String thumbnailURL;
    public String bio;
    public String telephoneNumber;
    public String mailAddress;
    public int userPrivilege;
    public boolean isOnline;
    public boolean isBlocked;
    public boolean isTentative;
    public boolean searchOptOut;

    public CHAOUser() {
    }

    public CHAOUser(String sequenceID, String nickname, String thumbnailURL, String bio, String telephoneNumber,
                    String mailAddress, int userPrivilege, boolean isOnline, boolean isBlocked, boolean isTentative, boolean searchOptOut) {
        this.sequenceID = sequenceID;
        this.nickname = nickname;
        this.thumbnailURL = thumbnailURL;
        this.bio = bio;
        this.telephoneNumber = telephoneNumber;
        this.mailAddress = mailAddress;
        this.userPrivilege = userPrivilege;
        this.isOnline = isOnline;
        this.isBlocked = isBlocked;
        this.isTentative = isTentative;
        this.searchOptOut = searchOptOut;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six strings, then the privilege, then each boolean as 1 or 0. The private Parcel
     * constructor reads in exactly this order, so adding a field means changing both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sequenceID);
        dest.writeString(this.nickname);
        dest.writeString(this.thumbnailURL);
        dest.writeString(this.bio);
        dest.writeString(this.telephoneNumber);
        dest.writeString(this.mailAddress);
        dest.writeInt(this.userPrivilege);
        if (this.isOnline == true) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        if (this.isBlocked == true) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        if (this.isTentative == true) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        if (this.searchOptOut == true) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Any flag value other than 1 reads back as false.
     */
    private CHAOUser(Parcel source) {
        this.sequenceID = source.readString();
        this.nickname = source.readString();
        this.thumbnailURL = source.readString();
        this.bio = source.readString();
        this.telephoneNumber = source.readString();
        this.mailAddress = source.readString();
        this.userPrivilege = source.readInt();
        if (source.readInt() == 1) {
            this.isOnline = true;
        } else {
            this.isOnline = false;
        }
        if (source.readInt() == 1) {
            this.isBlocked = true;
        } else {
            this.isBlocked = false;
        }
        if (source.readInt() == 1) {
            this.isTentative = true;
        } else {
            this.isTentative = false;
        }
        if (source.readInt() == 1) {
            this.searchOptOut = true;
        } else {
            this.searchOptOut = false;
        }
    }

    /**
     * Required by Parcelable so Android can rebuild users, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<CHAOUser> CREATOR = new Parcelable.Creator<CHAOUser>() {
        @Override
        public CHAOUser createFromParcel(Parcel source) {
            return new CHAOUser(source);
        }

        @Override
        public CHAOUser[] newArray(int size) {
            return new CHAOUser[size];
        }
    };

    /**
     * Returns this when the JSON object yields a usable user, otherwise null. Parsing errors are
     * printed, not rethrown, and validation then runs on whatever fields were set before the
     * failure.
     */
    public CHAOUser initWithObject(JSONObject anObject) {
        CHAOUser result = null;

        if (!__validateObject(anObject)) {
            try {
                this.sequenceID = JSONParser.getJSONString(anObject, "seq_id");
                this.nickname = JSONParser.getJSONString(anObject, "nickname");
                this.thumbnailURL = JSONParser.getJSONString(anObject, "thumbnail_url");
                this.bio = JSONParser.getJSONString(anObject, "bio");
                this.telephoneNumber = JSONParser.getJSONString(anObject, "tel");
                this.mailAddress = JSONParser.getJSONString(anObject, "mail");
                this.userPrivilege = CHAOUserPrivilegeFromNSString(JSONParser.getJSONString(anObject, "privilege"));
                this.isOnline = JSONParser.getJSONBoolean(anObject, "online");
                this.isBlocked = JSONParser.getJSONBoolean(anObject, "blocked");
                this.isTentative = JSONParser.getJSONBoolean(anObject, "tentative");
                // Only the integer 1 turns the opt-out on; any other value, including 0, leaves it
                // off.
                int searchOptOut = JSONParser.getJSONInteger(anObject, "search_opt_out");
                if (searchOptOut == 1) {
                    this.searchOptOut = true;
                } else {
                    this.searchOptOut = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (__validate()) {
                result = this;
            }
        }
        return result;
    }

    /**
     * Overwrites every field, including sequenceID, so the receiver takes on aUser's values while
     * keeping its own object identity.
     */
    public void setValuesWithUser(CHAOUser aUser) {
        this.sequenceID = aUser.sequenceID;
        this.nickname = aUser.nickname;
        this.thumbnailURL = aUser.thumbnailURL;
        this.bio = aUser.bio;
        this.telephoneNumber = aUser.telephoneNumber;
        this.mailAddress = aUser.mailAddress;
        this.userPrivilege = aUser.userPrivilege;
        this.isOnline = aUser.isOnline;
        this.isBlocked = aUser.isBlocked;
        this.isTentative = aUser.isTentative;
        this.searchOptOut = aUser.searchOptOut;

    }

    // true when the object cannot be used to build a user
    private boolean __validateObject(JSONObject anObject) {
        boolean result = false;
        if (anObject == null) {
            result = true;
        }
        return result;
    }

    /**
     * Requires a non-empty sequenceID and nickname, a non-null but possibly empty thumbnailURL,
     * and a known privilege; bio, phone, mail and the flags are optional. Example: privilege
     * "admin" maps to None and the user is rejected.
     */
    private boolean __validate() {
        boolean result = true;

        if ((this.sequenceID == null) || (this.sequenceID.length() == 0)) {
            result = false;
        } else if ((this.nickname == null) || (this.nickname.length() == 0)) {
            result = false;
        } else if (this.thumbnailURL == null) {
            result = false;
        } else if (this.userPrivilege == CHAOUserPrivilegeNone) {
            result = false;
        }

        return result;
    }

    /**
     * Reverse mapping from a code to its wire string; None or any unknown code gives null.
     */
    private static String CHAOUserPrivilegeFromNSString(int privilege) {
        String string = null;

        if (privilege == CHAOUserPrivilegeAuthorized) {
            string = "authorized";
        } else if (privilege == CHAOUserPrivilegeNormal) {
            string = "normal";
        } else if (privilege == CHAOUserPrivilegeGuest) {
            string = "guest";
        }

        return string;
    }

    /**
     * Compares case-sensitively, so "Normal" maps to None.
     */
    private static int CHAOUserPrivilegeFromNSString(String string) {
        int privilege = CHAOUserPrivilegeNone;
        if (string.equals("authorized")) {
            privilege = CHAOUserPrivilegeAuthorized;
        } else if (string.equals("normal")) {
            privilege = CHAOUserPrivilegeNormal;
        } else if (string.equals("guest")) {
            privilege = CHAOUserPrivilegeGuest;
        }
        return privilege;
    }

}
