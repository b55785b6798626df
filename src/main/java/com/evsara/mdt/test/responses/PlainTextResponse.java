/*
 * Holds a typed answer as its final text plus a list of intermediate text states. Its XML form is
 * only the final text, with no surrounding tags.
 */
package com.evsara.mdt.test.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PlainTextResponse extends Response {

    private String finalText;
    private ArrayList textStates;

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public String getFinalText() {
        return finalText;
    }

    public ArrayList getTextStates() {
        return textStates;
    }

    public void setFinalText(final String finalText){
        this.finalText = finalText;
    }

    public void setTextStates(final ArrayList textStates){
        this.textStates = textStates;
    }

    @Override
    public String toXML() {
        final StringBuilder result = new StringBuilder();
        // Empty or single-space text gains a trailing space, so "" becomes " " and " " becomes two
        // spaces. Any other text is returned unchanged.
        if ((this.getFinalText().length() == 0) || (this.getFinalText().equals(" "))) {
            result.append(String.format("%s ", this.getFinalText()));
        } else {
            result.append(this.getFinalText());
        }
        return result.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Only finalText follows the base fields, and the Parcel constructor does not set
        // textStates.
        dest.writeString(finalText);
    }

    public PlainTextResponse() {
        super();
        // Starts with an empty list and empty text, so toXML works on a freshly built object.
        this.setTextStates(new ArrayList());
        this.setFinalText("");
    }

    public PlainTextResponse(Parcel in) {
        super(in);
        finalText = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PlainTextResponse createFromParcel(Parcel in) {
            return new PlainTextResponse(in);
        }

        public PlainTextResponse [] newArray(int size) {
            return new PlainTextResponse[size];
        }
    };
}
