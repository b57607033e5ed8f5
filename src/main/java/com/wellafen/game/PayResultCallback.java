/*
 * Handles the billing SDK's payment result for a MainGameScene, choosing what to grant by the
 * scene's billingCode. Every result clears MainActivity.instance.enabled, but only result code 1
 * changes the save. For that code, billingCodes 1 to 3 reset one item count to its default and
 * call purchaseSucceed, and billingCode 4 adds 50 to the score; both paths persist through
 * SaveStore.
 */
package com.wellafen.game;

import cn.cmgame.billing.api.GameInterface;

import com.wellafen.storage.SaveStore;
import com.wellafen.app.MainActivity;

final class PayResultCallback implements GameInterface.IPayCallback {
    final MainGameScene owner;

    PayResultCallback(MainGameScene scene) {
        owner = scene;
    }

    public final void onResult(int code, String message, Object extra) {
        switch (code) {
            case 1: {
                MainActivity.instance.enabled = false;
                switch (owner.billingCode) {
                    case 1:
                    case 2:
                    case 3:
                        int[] items = owner.save.getItems();
                        // items is indexed by billingCode but defaults by billingCode minus one,
                        // so billingCode 2 copies defaults[1] into items[2], and item 0 is never
                        // changed here.
                        items[owner.billingCode] = owner.defaults[owner.billingCode - 1];
                        owner.save.setItems(items);
                        owner.save.rebuildFlags();
                        SaveStore.instance.save();
                        owner.purchaseSucceed();
                        return;
                    case 4:
                        owner.save.setScore(owner.save.getScore() + 50);
                        SaveStore.instance.save();
                        return;
                    default:
                        return;
                }
            }
            case 2: {
                MainActivity.instance.enabled = false;
                switch (owner.billingCode) {
                    default:
                        return;
                }
            }
            default: {
                MainActivity.instance.enabled = false;
                switch (owner.billingCode) {
                    default:
                        return;
                }

            }
        }
    }
}
