/*
 * Handles a tap in the credit-card picker. It copies the chosen wallet card's number, expiry month
 * and year, and name from the vault into the shared IdscCreditCardItem. It then posts a
 * FillCreditCardRunnable to the main looper, dismisses the static dialog, clears
 * creditCardDialogShowing and counts the selection. The list position is used directly as the
 * vault position, because getCardInfo lists the cards in vault order.
 */
package com.lanretro.mobile.idsafe.waxjs;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.lanretro.helper.VaultsLoader;
import com.lanretro.mobile.idsafe.ping.PingImplement;

class CreditCardItemClickListener implements AdapterView.OnItemClickListener {
    IdscWaxInterface idwax;
    IdscCreditCardItem creditCardItem;
    Context contex;
    CreditCardItemClickListener(IdscWaxInterface idwax, IdscCreditCardItem creditCardItem, Context contex) {
        this.idwax = idwax;
        this.creditCardItem = creditCardItem;
        this.contex = contex;

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        creditCardItem.setCardNo(IdscWaxInterface.getVaultManager(this.idwax).getVaultDataByPos(position, 2, VaultsLoader.VaultDataType.WALLET_CREDIT_CARD));
        creditCardItem.setCardExpiryMonth(IdscWaxInterface.getVaultManager(this.idwax).getVaultDataByPos(position, 5, VaultsLoader.VaultDataType.WALLET_CREDIT_CARD));
        creditCardItem.setCardExpiryYear(IdscWaxInterface.getVaultManager(this.idwax).getVaultDataByPos(position, 6, VaultsLoader.VaultDataType.WALLET_CREDIT_CARD));
        creditCardItem.setCardName(IdscWaxInterface.getVaultManager(this.idwax).getVaultDataByPos(position, 3, VaultsLoader.VaultDataType.WALLET_CREDIT_CARD));

        // Filling is posted through the main looper, so the page update runs on the UI thread
        // whatever thread delivered the click.
        Handler mainHandler = new Handler(contex.getMainLooper());
        Runnable myRunnable = new FillCreditCardRunnable(this);
        mainHandler.post(myRunnable);

        IdscWaxInterface.dialogSelectCreditCard.dismiss();
        this.idwax.creditCardDialogShowing = false;
        PingImplement.getInstance().waxFillCCMultiSelectCount(contex);
    }
}
