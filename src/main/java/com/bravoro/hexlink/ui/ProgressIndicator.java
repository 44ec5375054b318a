/*
 * Keeps the global progress bar shown while any task started through startTask is unfinished.
 * Tasks sit in one static list that all instances share, guarded by synchronizing on that list.
 * startTask adds a task and posts a start event that shows the bar. ProgressTask.finish posts a
 * finish event, whose handler removes the task and hides the bar once the list is empty.
 */
package com.bravoro.hexlink.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.bravoro.hexlink.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProgressIndicator {
    final Activity activity;
    final ProgressBar progressBar;

    private static final ArrayList<ProgressTask> pendingTasks = new ArrayList<ProgressTask>();

    public ProgressIndicator(Activity activity) {
        this.activity = activity;
        progressBar = (ProgressBar) activity.findViewById(R.id.global_progress_bar);
        // A new indicator forgets tasks left by earlier instances; removeTask(null) then finds the
        // list empty and hides the bar.
        synchronized (pendingTasks) {
            pendingTasks.clear();
        }
        removeTask(null);

        EventBus.getDefault().register(this);
    }

    private void removeTask(ProgressTask task) {
        synchronized (pendingTasks) {
            // Removing an absent task, such as one finished twice, changes nothing, but the bar is
            // still hidden if the list is empty.
            pendingTasks.remove(task);
            if (pendingTasks.isEmpty()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    public static ProgressTask startTask() {
        ProgressTask task = new ProgressTask();
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
        // ProgressStartedEvent is an inner class, so it is created through the task instance.
        EventBus.getDefault().post(task.new ProgressStartedEvent(task));
        return task;
    }

    /**
     * Every start event shows the bar, however many tasks are pending.
     */
    @Subscribe
    public void onEvent(final ProgressTask.ProgressStartedEvent event) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Subscribe
    public void onEvent(ProgressTask.ProgressFinishedEvent event) {
        removeTask(event.task);
    }

    public static final class ProgressTask {
        public final class ProgressStartedEvent {
            final ProgressTask task;
            ProgressStartedEvent(ProgressTask task) { this.task = task; }
        }

        public final class ProgressFinishedEvent {
            final ProgressTask task;
            ProgressFinishedEvent(ProgressTask task) { this.task = task; }
        }

        public final void finish() {
            EventBus.getDefault().post(new ProgressFinishedEvent(this));
        }
    }
}
