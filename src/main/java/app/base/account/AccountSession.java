/*
 * Contract for keeping a current user of type T and its token across login, token and user
 * updates, and logout.
 */
package app.base.account;

public interface AccountSession<T extends User2> {

    boolean onLogin(T t, String token);

    boolean updateToken(String token);

    boolean onLogout();

    String getUserToken();

    T getCurrentUser();

    boolean onUpdate(T user);
}
