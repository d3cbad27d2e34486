/*
 * Reports the device's active network and flags the first time it switches onto mobile data.
 * checkNetState keeps the last seen state in a static field shared by all callers. Both
 * is3GNetworkStatus and getNetState go through it, so any of them can consume the one-time mobile
 * alert. getNetState also shows a dialog when there is no connection or when that alert fires.
 */
package net.syriren.galachaosdk.network;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {

    public static final int NET_UNCHECKED = -2; // for check net state 
    public static final int NET_NOT_CONN = -1;  // not connected (wifi, 3G)
    public static final int NET_3G_ALERT = 100; // 3G 접속 알림

    /**
     * Starts at -3, a value no check returns, so the first mobile result after startup always
     * yields NET_3G_ALERT.
     */
    private static int netState = -3;           // check 되기전의는 -3

    /**
     * 현재 네트워크 상태를 확인한다.
     * 모바일 네트워크로 새로 접속한 경우 NET_3G_ALERT를 반환한다.
     */
    public static int checkNetState(Context ctxt) {
        int ret = NET_UNCHECKED;
        ConnectivityManager cm = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni == null) {
            ret = NET_NOT_CONN;
        } else {
            if (ni.isConnected() && ni.isAvailable()) {
                ret = ni.getType(); // Wi-Fi type = 1, 3G type=0
                // With Wi-Fi (1) and then mobile (0), the mobile check returns 100 and stores 0; a
                // second mobile check returns 0 because netState already equals it.
                if (ret == ConnectivityManager.TYPE_MOBILE && ret != netState) {
                        netState = ret;
                        ret = NET_3G_ALERT;
                } else {
                    netState = ret;
                }
            }
        }

        // A connected but unavailable network leaves ret at NET_UNCHECKED. Either negative result
        // is stored, so the next mobile check alerts again.
        if (ret < 0) {
            netState = ret;
        }

        return ret;
    }

    /**
     * return 3G 접속 알림 필요 여부
     * @param ctxt
     */
    public static boolean is3GNetworkStatus(Context ctxt) {
        boolean result = false;
        // Calls checkNetState itself, so a true answer also updates netState and an immediate
        // second call returns false.
        switch (checkNetState(ctxt)) {
        case NET_3G_ALERT:
            result = true;
            break;
        default:
            break;
        }
        return result;
    }

    public static int getNetState (Context ctxt) {
        // NET_UNCHECKED and NET_NOT_CONN share the no-connection dialog. The raw state is returned
        // in every case, including 100 rather than the network type.
        int result = checkNetState(ctxt);
        switch (result) {               // 네크워크 접속되지 않았을경우.
        case NET_UNCHECKED:
        case NET_NOT_CONN:
            AlertDialog.Builder ad = new AlertDialog.Builder(ctxt);
            ad.setPositiveButton("확인", null);
            ad.setMessage("네트워크에 접속할 수 없습니다. 다시 시도해 주십시오.");
            ad.show();
            break;
        case NET_3G_ALERT:
            AlertDialog.Builder ad2 = new AlertDialog.Builder(ctxt);
            ad2.setPositiveButton("확인", null);
            ad2.setMessage("무선 네트워크(3G)에 접속합니다. 가입하신 요금제에 따라 과금이 부과 될 수 있습니다.");
            ad2.show();
            break;

        default: 
            break;
        }
        return result;
    }
}
