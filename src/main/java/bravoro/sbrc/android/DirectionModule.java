package bravoro.sbrc.android;

import android.app.Instrumentation;
import android.view.KeyEvent;

import bravoro.sbrc.modules.DpadModule;

/**
 * Sends direction key events through Instrumentation.sendKeyDownUpSync().
 */
public class DirectionModule extends DpadModule {
  private final Instrumentation mInstrumentation;

  public DirectionModule() {
    mInstrumentation = new Instrumentation();
    setAllowsConsecutiveDirections(true);
  }

  @Override
  protected void onDpadEvent(Command command) {
    int keycode = 0;
    switch (command) {
      case kUp:
        keycode = KeyEvent.KEYCODE_DPAD_UP;
        break;
      case kDown:
        keycode = KeyEvent.KEYCODE_DPAD_DOWN;
        break;
      case kLeft:
        keycode = KeyEvent.KEYCODE_DPAD_LEFT;
        break;
      case kRight:
        keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
        break;
      case kClick:
        keycode = KeyEvent.KEYCODE_DPAD_CENTER;
        break;
      default: return;
    }
    try {
      mInstrumentation.sendKeyDownUpSync(keycode);
    } catch (SecurityException e) {}
  }
}
