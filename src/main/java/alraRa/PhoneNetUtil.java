package alraRa;

import android.content.Context;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 手机信号强度（dBm）
 */
public class PhoneNetUtil {
    private static PhoneNetUtil sInstance;
    private PhoneNetListener mListener;

    public interface PhoneNetListener {
        void onNetDbm(int signalStrength);
    }

    public static synchronized PhoneNetUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhoneNetUtil();
        }
        return sInstance;
    }

    public void setPhoneNetListener(PhoneNetListener listener) {
        mListener = listener;
    }

    /**
     * Reads the strongest cell's dBm (0 when the phone reports none) and hands it to the listener.
     */
    public void getNetDBM(Context context) {
        int dbm = 0;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && manager != null) {
            SignalStrength strength = manager.getSignalStrength();
            if (strength != null) {
                List<CellSignalStrength> cells = strength.getCellSignalStrengths();
                for (CellSignalStrength cell : cells) {
                    dbm = dbm == 0 ? cell.getDbm() : Math.max(dbm, cell.getDbm());
                }
            }
        }
        if (mListener != null) {
            mListener.onNetDbm(dbm);
        }
    }
}
