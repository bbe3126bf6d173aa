/*
 * Holds a single premium flag, false until set, behind a getter and a setter.
 */
package com.selvitro.internal;

public class LicenseRecord {
    private boolean premiumUser;

    public boolean isPremiumUser() {
        return premiumUser;
    }

    public void setPremiumUser(boolean premiumUser) {
        this.premiumUser = premiumUser;
    }
}
