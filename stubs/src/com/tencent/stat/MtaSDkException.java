// Stand-in for the Tencent MTA analytics SDK's MtaSDkException: written from this app's calls
// (WelcomeActivity catches it around StatService.startStatService).
package com.tencent.stat;

/**
 * Thrown when the analytics service cannot start. The stand-in never throws it.
 */
public class MtaSDkException extends Exception {
}
