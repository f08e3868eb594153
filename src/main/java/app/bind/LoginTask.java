/*
 * Runnable that logs the owner's device in, passing null as the login callback.
 */
package app.bind;

public class LoginTask implements Runnable {

    public final StopOtaCallback owner;

    public LoginTask(StopOtaCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.device.login(null);
    }
}
