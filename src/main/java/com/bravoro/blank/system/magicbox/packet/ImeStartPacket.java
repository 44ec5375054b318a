package com.bravoro.blank.system.magicbox.packet;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bravoro.blank.system.magicbox.MagicBoxStrings;

import java.nio.ByteBuffer;

/**
 * Carried both as a raw packet with id 10600 and as a Parcel. The two formats are kept separate
 * and must each keep their own field order.
 */
public class ImeStartPacket extends BaseIdcPacket implements Parcelable  {
    private int inputType;
    private int options;
    private int actionId;
    private String actionLabel;
    private String hint;
    private String extraText;

    public static final Parcelable.Creator<ImeStartPacket> CREATOR = new Parcelable.Creator<ImeStartPacket >() {
        @Override
        public ImeStartPacket createFromParcel(Parcel in) {
            return new ImeStartPacket(in);
        }

        @Override
        public ImeStartPacket[] newArray(int size) {
            return new ImeStartPacket[size];
        }
    };

    /**
     * Only the six payload fields travel through a Parcel. This constructor leaves id and key at
     * the BaseIdcPacket field defaults.
     */
    private ImeStartPacket(Parcel in) {
        super();
        // The read order must match writeToParcel exactly.
        inputType = in.readInt();
        options = in.readInt();
        actionId = in.readInt();
        actionLabel = in.readString();
        hint = in.readString();
        extraText = in.readString();
    }
    public ImeStartPacket() {
        super(10600);
    }    @Override
    public final boolean decodePayload(ByteBuffer payload) {
        // Three ints followed by three strings, in the same order as encodePayload.
        inputType = payload.getInt();
        options = payload.getInt();
        actionId = payload.getInt();
        actionLabel = MagicBoxStrings.readString(payload);
        hint = MagicBoxStrings.readString(payload);
        extraText = MagicBoxStrings.readString(payload);
        Log.d("magic", "ImeStartPacket->param_decode: " + describePayload());
        return true;
    }

    @Override
    public final void encodePayload(ByteBuffer payload) {
        // Must write exactly payloadLength() bytes, because encode() sizes the buffer from that
        // value.
        payload.putInt(inputType);
        payload.putInt(options);
        payload.putInt(actionId);
        MagicBoxStrings.writeString(actionLabel,payload);
        MagicBoxStrings.writeString(hint,payload);
        MagicBoxStrings.writeString(extraText,payload);
    }

    @Override
    public final int payloadLength() {
        // Three 4-byte ints plus each string's encoded size.
        return 4 * 3
                + MagicBoxStrings.sizeOf(actionLabel)
                + MagicBoxStrings.sizeOf(hint)
                + MagicBoxStrings.sizeOf(extraText);
    }

    /**
     * Nothing to build, because the fields already hold their wire values.
     */
    @Override
    public final void preparePayload() {

    }

    @Override
    public final String describePayload() {
        return "inputType=0x" +Integer.toHexString(inputType)
                + ", options=0x"+Integer.toHexString(options)
                + ", action id: "+actionId
                + ", action lable: "+actionLabel
                + ", hint: "+hint;
    }

    /**
     * The text already in the TV's input field.
     */
    public final String getContent() {
        return extraText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(inputType);
        out.writeInt(options);
        out.writeInt(actionId);
        out.writeString(actionLabel);
        out.writeString(hint);
        out.writeString(extraText);
    }



}
