/*
 * Holds a phone number, nickname and phone name. The phone number starts as the device name from
 * SystemManager, and the other two start as null. Each setter ignores null and stores a new String
 * copy.
 */
package com.home.services;

public class Client {
    private String phoneNumber;
    private String nickName;
    private String phoneName;

    public Client() {
        this.phoneNumber = SystemManager.getInstance().getDeviceName();
    }

    public void setNickName(String nickName) {
        if (nickName == null) {
            return;
        }
        // A null argument returns early, so the previous value is kept rather than cleared.
        this.nickName = new String(nickName);
    }

    public void setPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return;
        }
        this.phoneNumber = new String(phoneNumber);
    }

    public void setPhoneName(String phoneName) {
        if (phoneName == null) {
            return;
        }
        this.phoneName = new String(phoneName);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public String getNickName() {
        return nickName;
    }
}
