/*
 * Stand-in for the carrier's billing SDK (cn.cmgame.billing), which cannot be had here: only the
 * members the game calls. Nothing is charged: the pay call answers unpaid unless a test itself sets
 * {@link #paid}. Callbacks and dialogs run on the activity's UI thread, as the SDK's do.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class GameInterface
{
	/** The SDK's result codes, as PayResultCallback reads them. */
	public static final int PAY_SUCCESS = 1;
	public static final int PAY_FAILED = 2;

	/** Whether a pay call is answered as paid; false unless a test sets it. */
	public static boolean paid;

	private static Activity activity;

	public interface GameExitCallback
	{
		void onConfirmExit();

		void onCancelExit();
	}

	public interface IPayCallback
	{
		void onResult(int resultCode, String billingIndex, Object extra);
	}

	public static void initializeApp(Activity act)
	{
		activity = act;
	}

	/** The player's music setting; the stand-in has none stored, so music starts on. */
	public static boolean isMusicEnabled()
	{
		return true;
	}

	public static void viewMoreGames(final Context ctx)
	{
		activity.runOnUiThread(() -> Toast.makeText(ctx, "More games", Toast.LENGTH_SHORT).show());
	}

	/** Asks the player to confirm leaving the game. */
	public static void exit(final Activity act, final GameExitCallback callback)
	{
		act.runOnUiThread(() -> new AlertDialog.Builder(act).setMessage("Exit?")
				.setPositiveButton("Yes", (d, w) -> callback.onConfirmExit())
				.setNegativeButton("No", (d, w) -> callback.onCancelExit()).show());
	}

	public static void doBilling(Context ctx, boolean useSms, boolean isRepeated, final String billingIndex,
			String cpParam, final IPayCallback callback)
	{
		final int result = paid ? PAY_SUCCESS : PAY_FAILED;
		activity.runOnUiThread(() -> callback.onResult(result, billingIndex, null));
	}
}
