package jp.evrabex.cardgame.core.adr.push.gcm;

import jp.evrabex.cardgame.core.adr.common.Logger;

/**
 * Push registration settings shared by Receiver and the intent service.
 */
public final class Registrar {

  // A Receiver subclass registered in the manifest; retries of a registration go to it.
  private static String sRetryReceiverClassName;

  private Registrar() {
  }

  static void setRetryReceiverClassName(String className) {
    Logger.d("Registrar: retry receiver = " + className);
    sRetryReceiverClassName = className;
  }
}
