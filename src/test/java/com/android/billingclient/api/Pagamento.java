package com.android.billingclient.api;

/** Test code only: sets the billing stand-in to answer paid or unpaid. */
public final class Pagamento {

    private Pagamento() {
    }

    public static void pagato(boolean pagato) {
        BillingClient.pagato = pagato;
    }
}
