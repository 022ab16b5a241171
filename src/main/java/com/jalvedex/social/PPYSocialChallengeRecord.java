/*
 * Plain holder of one challenge's fields, filled and read through accessors; no method checks or
 * converts any value.
 */
package com.jalvedex.social;

/**
 * A challenge sent from one user to another. The payload is either a string (payload type 0) or
 * binary data (payload type 1); the setter used decides the type.
 */
public final class PPYSocialChallengeRecord {
    private int recordID;
    private int challengeDefinitionID;
    private int senderUserID;
    private int receiverUserID;
    private String message;
    /**
     * Starts at 0, the string type, until a payload setter runs. Setting one payload leaves the
     * other field as it was, so both payload fields can be non-null while the type names only the
     * one set last.
     */
    private int payloadType;
    private String payload;
    private byte[] payloadBinary;

    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    public int getChallengeDefinitionID() {
        return challengeDefinitionID;
    }

    public void setSenderUserID(int senderUserID) {
        this.senderUserID = senderUserID;
    }

    public int getReceiverUserID() {
        return receiverUserID;
    }

    public void setReceiverUserID(int receiverUserID) {
        this.receiverUserID = receiverUserID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getPayloadType() {
        return payloadType;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
        this.payloadType = 0;
    }

    public byte[] getPayloadBinary() {
        return payloadBinary;
    }

    public void setPayloadBinary(byte[] payloadBinary) {
        this.payloadBinary = payloadBinary;
        this.payloadType = 1;
    }
}
