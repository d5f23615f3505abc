/*
 * STAND-IN for the carrier's game billing and sign-in SDK, which is not served anywhere. It is
 * not the SDK: it only lets the adapter's code run. Its account login answers with the account
 * that a caller signed in through setSignedInAccount, its billing answers unpaid (code 2) unless
 * a test's own call to setBillingResult says otherwise, and its exit shows a plain dialog.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GameInterface {

    public interface ILoginCallback {
        void onResult(int resultCode, String account, Object obj);
    }

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    /** Login result code when no account is signed in. */
    public static final int LOGIN_FAILED = 0;
    /** Billing result code of an unpaid order. */
    public static final int BILLING_UNPAID = 2;

    private static String sSignedInAccount;
    private static int sBillingResult = BILLING_UNPAID;

    private GameInterface() {
    }

    /** Signs an account in on the stand-in, or out with null. */
    public static void setSignedInAccount(String account) {
        sSignedInAccount = account;
    }

    /** For tests only: the result code that doBilling answers. */
    public static void setBillingResult(int resultCode) {
        sBillingResult = resultCode;
    }

    public static void initializeApp(Activity activity, String appName, String company, String servicePhone,
                                     String extra, ILoginCallback callback) {
        if (sSignedInAccount == null) {
            callback.onResult(LOGIN_FAILED, null, null);
        } else {
            callback.onResult(1, sSignedInAccount, null);
        }
    }

    public static void doBilling(Context context, boolean useSms, boolean repeated, String billingIndex,
                                 String cpParam, IPayCallback callback) {
        callback.onResult(sBillingResult, billingIndex, null);
    }

    public static void exit(Context context, final GameExitCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage("确定退出游戏？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                })
                .show();
    }
}
