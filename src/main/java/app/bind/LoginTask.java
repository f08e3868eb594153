package app.bind;

/**
 * Starts the owner's device login with a null callback, so its outcome is not reported here.
 */
public class LoginTask implements Runnable {

    public final DelayedLogin task;

    public LoginTask(DelayedLogin task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.device.login(null);
    }
}
