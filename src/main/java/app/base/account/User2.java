/*
 * Declares no methods; it only bounds the user type that AccountSession is generic over.
 */
package app.base.account;

public interface User2 {
}
