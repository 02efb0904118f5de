/*
 * Runnable wrapper that starts a new OfferFetchTask for its AdManager each time it runs. It passes
 * a single empty string, which the task does not read.
 */
package com.ixlera.libs;

final class OfferFetchRunnable implements Runnable {
    
    private AdManager owner;
    
    OfferFetchRunnable(AdManager manager) {
        this.owner = manager;
    }

    @Override
    public void run() {
        OfferFetchTask task = new OfferFetchTask(this.owner);
        task.execute(new String[] { "" });
    }
}
