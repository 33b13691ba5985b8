package com.ccb.ccbnetpay.platform;

/** Stand-in for CCB's pay SDK: a way to pay. */
public abstract class Platform {
    public enum PayStyle { APP_OR_H5_PAY }

    public abstract void pay();
}
