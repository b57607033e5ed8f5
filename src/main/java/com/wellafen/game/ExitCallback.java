/*
 * Receives the result of the billing SDK's exit dialog: cancelling does nothing, and confirming
 * finishes the main activity, which closes the game.
 */
package com.wellafen.game;

import cn.cmgame.billing.api.GameInterface;

import com.wellafen.app.MainActivity;

final class ExitCallback implements GameInterface.GameExitCallback {
    final GameMenuCanvas owner;

    ExitCallback(GameMenuCanvas menu) {
        owner = menu;
    }

    public final void onCancelExit() {
    }

    public final void onConfirmExit() {
        MainActivity.instance.finish();
    }
}
