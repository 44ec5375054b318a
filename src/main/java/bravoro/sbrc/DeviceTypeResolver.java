/*
 * Maps the running device to a numeric type code by probing a class and a system file, then
 * comparing the build manufacturer, brand, product and model against fixed strings. Checks run in
 * a fixed order and the first match returns, so a device matching several rules gets the earliest
 * code; anything unmatched yields 0.
 */
package bravoro.sbrc;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

final class DeviceTypeResolver {

    // Guesses the device type code from the system build properties; 0 when unrecognized.
    static short resolveDeviceCode() {
        // If this class can be loaded, the search ends with 310 before any build property is read;
        // the system-file probe runs only when the class is absent.
        try {
            Class.forName("com.konka.android.tv.KKCommonManager");
            return 310;
        } catch (ClassNotFoundException e) {
            if (new File(Environment.getRootDirectory(), "vendor/TianciVersion").exists()) {
                return 2;
            }
        }

        if ("ZTE9".equals(Build.MANUFACTURER)) {
            return 9;
        }

        // The brand picks one branch. Within the four named brands, an unmatched product or model
        // falls through to the final return 0, not to the table below.
        final String brand = Build.BRAND;

        if ("MBX".equals(brand)) {
            if ("m202".equals(Build.PRODUCT)) {
                return 9;
            } else if (Build.PRODUCT.contains("MagicBox")) {
                return 6;
            } else if ("g28ref".equals(Build.PRODUCT)) {
                return 4;
            } else if ("k200".equals(Build.PRODUCT)) {
                return 100;
            }
        } else if ("alps".equals(brand)) {
            if ("MagicBox_M11".equals(Build.PRODUCT)) {
                return 6;
            } else if (Build.PRODUCT.contains("mt8127_box")) {
                return 31;
            }
        } else if ("generic".equals(brand)) {
            if ("Genymotion".equals(Build.MANUFACTURER)) {
                return 103;
            }
        } else if ("MStar".equals(brand)) {
            if ("Full AOSP on konka_800C_DTMB".equals(Build.MODEL)) {
                return 310;
            } else if (Build.MODEL.startsWith("BEXA_")) {
                return 106;
            } else if (Build.MODEL.equals("ICITEN_03")) {
                return 106;
            }
        } else {
            if (Build.MODEL.contains("INPHIC")) {
                return 41;
            }
            // Lookup is by exact, case-sensitive brand, so 10moons gives 100 while 10MOONS gives
            // 10; a brand missing from the table gives 0.
            HashMap<String, Short> bin = new HashMap<>(32);
            bin.put("MI", (short) 7);
            bin.put("XiaoMi", (short) 7);
            bin.put("Xiaomi", (short) 7);
            bin.put("HIMEDIA", (short) 5);
            bin.put("Obbetia", (short) 2);
            bin.put("rk31sdk", (short) 3);
            bin.put("Kaiboer", (short) 3);
            bin.put("rtd298x_tv038", (short) 101);
            bin.put("10moons", (short) 100);
            bin.put("10MOONS", (short) 10);
            bin.put("qcom", (short) 1);
            bin.put("Hisense", (short) 17);
            bin.put("rk31sdk", (short) 102);
            bin.put("google", (short) 8);
            bin.put("TMB", (short) 6);
            bin.put("TCL", (short) 304);
            bin.put("ICITEN", (short) 106);
            bin.put("funtv", (short) 48);
            bin.put("philips", (short) 49);
            Short dev = bin.get(brand);
            return dev != null ? dev : (short) 0;
        }
        return 0;
    }
}
