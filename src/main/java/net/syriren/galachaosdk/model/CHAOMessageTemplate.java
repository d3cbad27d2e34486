/*
 * Holds the share texts before a message exists; CHAOMessage.initWithSender copies each field out
 * of it. initWithText returns this, so creating and filling a template chains in one expression.
 */
package net.syriren.galachaosdk.model;

/**
 * The texts of a message that is not sent yet: the share template (text, SNS text and suffix,
 * link URL and image URL).
 */
public class CHAOMessageTemplate {
    public String text;
    public String SNSText;
    public String SNSSuffixText;
    public String URL;
    public String imageURL;

    public CHAOMessageTemplate initWithText(String text, String SNSText, String SNSSuffixText, String URL, String imageURL) {
        this.text = text;
        this.SNSText = SNSText;
        this.SNSSuffixText = SNSSuffixText;
        this.URL = URL;
        this.imageURL = imageURL;
        return this;
    }
}
