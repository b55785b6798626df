/*
 * Holds one test's settings as plain mutable fields, each read and written through a matching
 * getter and setter with no checks. The strings start null and the flags start false until a
 * setter runs.
 */
package com.evsara.mdt.test.representation;

public class TestRepresentation 
{
    private String errorCode;
    private String identifier;
    private boolean isCalibration;
    /**
     * Protected, unlike the other fields except masterCall, so a subclass can assign it directly;
     * the getter and setter work on the same field.
     */
    protected boolean isDryRun;
    private boolean isPlayable;
    private boolean isSerial;
    private boolean isTOC;
    private String localCall;
    /**
     * Protected like isDryRun, so subclasses may write it without going through setMasterCall.
     */
    protected String masterCall;
    private String telServer;

    public String getErrorCode(){
        return this.errorCode;
    }

    public String getIdentifier(){
        return this.identifier;
    }

    public boolean getIsCalibration(){
        return this.isCalibration;
    }

    public boolean getIsDryRun(){
        return this.isDryRun;
    }

    public boolean getIsPlayable(){
        return this.isPlayable;
    }

    public boolean getIsSerial(){
        return this.isSerial;
    }

    public boolean getIsTOC(){
        return this.isTOC;
    }

    public String getLocalCall(){
        return this.localCall;
    }

    public String getMasterCall(){
        return this.masterCall;
    }

    public String getTelServer(){
        return this.telServer;
    }

    public void setErrorCode(final String errorCode){
        this.errorCode = errorCode;
    }

    public void setIdentifier(final String identifier){
        this.identifier = identifier;
    }

    public void setIsCalibration(final boolean isCalibration){
        this.isCalibration = isCalibration;
    }

    public void setIsDryRun(final boolean isDryRun){
        this.isDryRun = isDryRun;
    }

    public void setIsPlayable(final boolean isPlayable){
        this.isPlayable = isPlayable;
    }

    public void setIsSerial(final boolean isSerial){
        this.isSerial = isSerial;
    }

    public void setIsTOC(final boolean isTOC){
        this.isTOC = isTOC;
    }

    public void setLocalCall(final String localCall){
        this.localCall = localCall;
    }

    public void setMasterCall(final String masterCall){
        this.masterCall = masterCall;
    }

    public void setTelServer(final String telServer){
        this.telServer = telServer;
    }
}
