package bravoro.sbrc.miniservices;

import bravoro.sbrc.Brands;

public final class BlankSystemTools {
  private BlankSystemTools() {}

  public static boolean supportsClientSideBlankSystem() {
    return kProtocol != 0;
  }

  public static short kProtocol;
  public static short kPort;

  static {
    switch (Brands.kCurrent) {
      case 7:
        kProtocol = 2;
        kPort = 6091;
        break;
      default:
        kProtocol = 0;
        kPort = 0;
        break;
    }
  }
}
