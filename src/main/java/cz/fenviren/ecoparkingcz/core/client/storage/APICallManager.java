package cz.fenviren.ecoparkingcz.core.client.storage;

import android.os.AsyncTask;

import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts API calls and keeps those still running, so a screen can cancel them when it closes.
 * A listener hands its task back through finishTask once it has handled the result.
 */
public class APICallManager {

    private final List<APICallTask> mTasks = new ArrayList<>();

    /**
     * Sends the request in the background; the listener gets the result on the main thread.
     * Calls run side by side, so a slow server does not hold up the others.
     */
    public APICallTask executeTask(Request request, APICallListener listener) {
        APICallTask task = new APICallTask(request, listener);
        synchronized (mTasks) {
            mTasks.add(task);
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    public void finishTask(APICallTask task) {
        synchronized (mTasks) {
            mTasks.remove(task);
        }
    }

    /**
     * Cancels every call of this manager that has not finished; their listeners are not called.
     */
    public void cancelAllTasks() {
        synchronized (mTasks) {
            for (APICallTask task : mTasks) {
                task.cancel(true);
            }
            mTasks.clear();
        }
    }
}
