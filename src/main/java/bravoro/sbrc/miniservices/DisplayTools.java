package bravoro.sbrc.miniservices;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

public final class DisplayTools {
  public static final int kWidthIndex = 0;
  public static final int kHeightIndex = 1;
  public static final int kDpiIndex = 2;

  private DisplayTools() {}

  @SuppressLint("NewApi")
  public static final int[] getScreenMetrics(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getRealMetrics(metrics);
    return new int[] { metrics.widthPixels, metrics.heightPixels, metrics.densityDpi };
  }

  public static FrameLayout createFloatingWindow(Context context) {
    context = context.getApplicationContext();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    FrameLayout layout = new FrameLayout(context);

    int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

    if(!android.os.Build.MODEL.contains("Obbetia")) {
        flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
    }

    int type;
    if (context.checkCallingOrSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
        == PackageManager.PERMISSION_GRANTED) {
      type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    } else {
      type = WindowManager.LayoutParams.TYPE_TOAST;
    }

    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT,
        type,
        flags,
        PixelFormat.TRANSLUCENT);

    params.setTitle("HexLink Control Window");
    wm.addView(layout, params);

    return layout;
  }
}
