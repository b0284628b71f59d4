/*
 * Timer task that, on each run, retries the owner's socket connection until the owner reports
 * connected, then cancels and clears the owner's retry timer.
 */
package app.wifi.tcp;

import java.util.TimerTask;

public class RetryTask extends TimerTask {

    public final WifiTcpClient owner;

    public RetryTask(WifiTcpClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.isConnected()) {
            owner.retryTimer.purge();
            owner.retryTimer.cancel();
            owner.retryTimer = null;
        } else {
            owner.connectSocket();
        }
    }
}
