/*
 * Stand-in for the cashier SDK's entry point (a payment SDK, not served): a cashier takes an order
 * and answers the pay result to the caller (request 810).
 */
package com.norlatix.ucashier;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public abstract class UCashier {
    public abstract void pay(Activity activity, String order, Bundle payOptions);

    public abstract void pay(Fragment fragment, String order, Bundle payOptions);
}
