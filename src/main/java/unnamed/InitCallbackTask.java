/*
 * Runnable that reports a load result to a fixed set of callbacks: a loadState of 1 marks each
 * callback as loaded with a true status, and any other value sets each status to the failed state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class InitCallbackTask implements Runnable {
    public final ArrayList callbacks;
    public final int loadState;

    public InitCallbackTask(List list, int loadState, Throwable throwable) {
        NullChecks.ensureNotNull(list, "initCallbacks cannot be null");
        // The list is copied, so later changes to the caller's list do not change which callbacks
        // run.
        this.callbacks = new ArrayList(list);
        this.loadState = loadState;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ArrayList arrayList = this.callbacks;
        int size = arrayList.size();
        int i = 0;
        int state = this.loadState;
        if (state != 1) {
            while (i < size) {
                ((LoadStateCallback) arrayList.get(i)).status.state = UiSupport.FAILED_STATE;
                i++;
            }
            return;
        }
        while (i < size) {
            LoadStateCallback callback = (LoadStateCallback) arrayList.get(i);
            // Sets loaded to true before replacing the status state.
            callback.loaded.setValue(Boolean.TRUE);
            callback.status.state = new ConstantState(true);
            i++;
        }
    }
}
