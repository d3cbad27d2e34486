/*
 * Value object for one message. It is filled either by the full constructor or by the no-argument
 * constructor followed by a chainable initWithSender overload; every route ends in the
 * eight-argument overload. Parcel support lets the message travel in Intent extras, and
 * writeToParcel and the private Parcel constructor must list the fields in the same order.
 */
package net.syriren.galachaosdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A CHAO message from a sender to receivers. Destinations: 1 private (not posted), 2 online
 * friends, 3 the current session, 4 direct to the receivers. It travels in an Intent, so it is
 * Parcelable, with the sender and receivers written as CHAOUser parcels.
 */
public class CHAOMessage implements Parcelable {
    public CHAOUser sender;
    public ArrayList<CHAOUser> receivers;
    public int destination;
    public String text;
    public String SNSText;
    public String SNSSuffixText;
    public String URL;
    public String imageURL;

    public CHAOMessage() {
    }

    public CHAOMessage(CHAOUser sender, ArrayList<CHAOUser> receivers, int destination, String text, String SNSText,
                       String SNSSuffixText, String URL, String imageURL) {
        initWithSender(sender, receivers, destination, text, SNSText, SNSSuffixText, URL, imageURL);
    }

    public CHAOMessage initWithSender(CHAOUser sender, ArrayList<CHAOUser> receivers, int destination, String text) {
        // The four extra texts are set to null, not kept from an earlier fill.
        return initWithSender(sender, receivers, destination, text, null, null, null, null);
    }

    public CHAOMessage initWithSender(CHAOUser sender, ArrayList<CHAOUser> receivers, int destination, CHAOMessageTemplate template) {
        // The template's texts are copied field by field; a null template throws
        // NullPointerException.
        return initWithSender(sender, receivers, destination, template.text, template.SNSText, template.SNSSuffixText,
                template.URL, template.imageURL);
    }

    public CHAOMessage initWithSender(CHAOUser sender, ArrayList<CHAOUser> receivers, int destination, String text,
                                      String SNSText, String SNSSuffixText, String URL, String imageURL) {
        this.sender = sender;
        // The list is stored as given, not copied, so later changes the caller makes to it show in
        // this message.
        this.receivers = receivers;
        this.destination = destination;
        this.text = text;
        this.SNSText = SNSText;
        this.SNSSuffixText = SNSSuffixText;
        this.URL = URL;
        this.imageURL = imageURL;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: sender, receivers, destination, then the five strings,
        // exactly as the Parcel constructor reads them. A new field must be added at the same
        // place in both.
        dest.writeParcelable(sender, flags);
        // A null receiver list is written as a marker, and createTypedArrayList turns that marker
        // back into null.
        dest.writeTypedList(receivers);
        dest.writeInt(destination);
        dest.writeString(text);
        dest.writeString(SNSText);
        dest.writeString(SNSSuffixText);
        dest.writeString(URL);
        dest.writeString(imageURL);
    }

    private CHAOMessage(Parcel source) {
        // readParcelable needs a class loader that can find CHAOUser to rebuild the nested parcel.
        sender = source.readParcelable(CHAOUser.class.getClassLoader());
        receivers = source.createTypedArrayList(CHAOUser.CREATOR);
        destination = source.readInt();
        text = source.readString();
        SNSText = source.readString();
        SNSSuffixText = source.readString();
        URL = source.readString();
        imageURL = source.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name when it rebuilds the message from
     * an Intent.
     */
    public static final Parcelable.Creator<CHAOMessage> CREATOR = new Parcelable.Creator<CHAOMessage>() {
        @Override
        public CHAOMessage createFromParcel(Parcel source) {
            return new CHAOMessage(source);
        }

        @Override
        public CHAOMessage[] newArray(int size) {
            return new CHAOMessage[size];
        }
    };

    @Override
    public String toString() {
        return "CHAOMessage(" + destination + ", " + text + ")";
    }
}
