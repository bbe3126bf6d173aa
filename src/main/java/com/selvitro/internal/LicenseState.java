/*
 * Holds one mutable premium flag that starts false until setPremiumUser changes it.
 */
package com.selvitro.internal;

public class LicenseState {
	private boolean premiumUser = false;

	public boolean isPremiumUser() {
		return this.premiumUser;
	}

	public void setPremiumUser(boolean value) {
		this.premiumUser = value;
	}
}
