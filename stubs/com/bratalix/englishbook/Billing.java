package com.bratalix.englishbook;

/**
 * Stand-in for the payment (billing) service that CheckOrderActivity asks to pay a recharge
 * order; the real service cannot be had here. It answers unpaid to every order. Only a test's own
 * call to setPaid (package-private, for the tests beside the app's classes) makes it answer paid.
 */
public final class Billing {
	private static boolean paid;

	private Billing() {
	}

	/** For tests only. */
	static void setPaid(boolean value) {
		paid = value;
	}

	/** Asks to pay the order; true when it is paid. */
	public static boolean pay(String orderId, float amount) {
		return paid;
	}
}
