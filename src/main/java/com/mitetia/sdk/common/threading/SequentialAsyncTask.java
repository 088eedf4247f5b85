package com.mitetia.sdk.common.threading;

/**
 * Background work run on the global sequential executor, so tasks keep the order of their execute
 * calls.
 */
public abstract class SequentialAsyncTask {

    protected abstract void doInBackground(Object[] objects);

    public void execute() {
        SequentialExecution.getGlobalSequentialExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // Always gets an empty argument array. An exception thrown here is held in the
                // Future that submit returns, and execute does not keep that Future.
                doInBackground(new Object[0]);
            }
        });
    }
}
