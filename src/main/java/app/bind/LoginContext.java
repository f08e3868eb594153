/*
 * An empty holder with no fields or behavior, passed along to login callbacks.
 */
package app.bind;

public class LoginContext {

    public LoginContext() {
    }

}
