/*
 * Checked exception runAgent throws when no network is connected or connecting.
 */
package ir.teldelin.bimepasargad.util;

public class NoNetworkException extends Exception {
}
