/*
 * Runs on the main thread after a card is chosen, passing the listener's filled IdscCreditCardItem
 * to the listener's IdscWaxInterface for filling.
 */
package com.lanretro.mobile.idsafe.waxjs;

class FillCreditCardRunnable implements Runnable {
    CreditCardItemClickListener creditCardItemClickListner;
    FillCreditCardRunnable(CreditCardItemClickListener creditCardItemClickListner) {
        this.creditCardItemClickListner = creditCardItemClickListner;
    }
    @Override
    public void run() {
        this.creditCardItemClickListner.idwax.fillSelectedCreditCardItem(this.creditCardItemClickListner.creditCardItem);
    }
}
