/*
 * Base fragment that binds to a host implementing PczScreenManager, saves and restores its fields
 * through PersistentObjectHandler, and runs a one-shot delayed operation on a java.util.Timer.
 * Subclasses supply the operation by overriding getDelayInMs, getOperation and isOperationAllowed,
 * then call scheduleNextOperationIfAllowed. onFragmentPause cancels whatever is still pending, so
 * the operation does not fire after the fragment leaves.
 */
package pl.com.fenvovex.clockprogramer.fragments.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import pl.com.fenvovex.clockprogramer.managers.PczScreenManager;
import pl.melraro.managers.fragmentsswapper.BaseFragment;
import pl.melraro.utils.PersistentObjectHandler;
import pl.melraro.utils.ViewUtils;

/**
 * Instance of base fragment.
 */

public class PczBaseFragment extends BaseFragment {

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    public final String TAG = this.getClass().getSimpleName();

    private PczScreenManager mScreenManager;
    private Timer mOperationTimer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host that lacks PczScreenManager fails at once, so after a successful
        // attach getScreenManager returns the host.
        if (context instanceof PczScreenManager) {
            mScreenManager = (PczScreenManager) context;
        } else {
            throw new IllegalArgumentException("Context must implement PczScreenManager");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        Log.v(TAG, "onSaveInstanceState()...");
        super.onSaveInstanceState(outState);

        PersistentObjectHandler handler = new PersistentObjectHandler();
        handler.save(PczBaseFragment.this, outState);
        Log.v(TAG, "onSaveInstanceState()... [DONE]");
    }

    protected PczScreenManager getScreenManager() {
        return mScreenManager;
    }

    /**
     * All we need after this is to override isOperationAllowed()
     * and provide appropriate logic and implement getDelayInMs()
     * and getOperation().
     */
    protected final void scheduleNextOperationIfAllowed() {
        final Long delayInMs = getDelayInMs();
        final Runnable operation = getOperation();
        boolean operationScheduled = false;
        // All three hooks must agree, and the defaults (false, null, null) schedule nothing. Any
        // earlier timer is cancelled first, so at most one operation is pending. Example: a
        // subclass returning 1000L runs its Runnable once, about a second later, on the Timer's
        // own background thread rather than the UI thread.
        if (isOperationAllowed() && delayInMs != null && operation != null) {
            cancelScheduledOperation();
            operationScheduled = true;
            // A fresh Timer is needed each time because a cancelled Timer rejects new tasks.
            mOperationTimer = new Timer();
            mOperationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    operation.run();
                }
            }, delayInMs);
        }
        Log.v(TAG, String.format("scheduleNextOperationIfAllowed(): operationScheduled[%b]", operationScheduled));
    }

    protected final void cancelScheduledOperation() {
        if (mOperationTimer != null) {
            Log.v(TAG, "cancelScheduledOperation()");
            mOperationTimer.cancel();
            // Nulling the field marks that nothing is pending and makes a repeated cancel do
            // nothing.
            mOperationTimer.purge();
            mOperationTimer = null;
        }
    }

    /**
     * Called as last method before fragment goes out.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        Log.v(TAG, "onFragmentPause()");
        ViewUtils.hideSoftKeyboard(this.getContextActivity());
        // Cancelling here stops a pending operation from running against a fragment that is no
        // longer shown.
        cancelScheduledOperation();
    }

    protected void restoreWithSavedInstanceState(Bundle savedInstanceState) {
        // A null bundle, as on a first creation, leaves the fields untouched.
        if (savedInstanceState != null) {
            Log.v(TAG, "restoreWithSavedInstanceState()...");
            PersistentObjectHandler handler = new PersistentObjectHandler();
            handler.restore(PczBaseFragment.this, savedInstanceState);
            Log.v(TAG, "restoreWithSavedInstanceState()... [DONE]");
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.v(TAG, "onViewStateRestored()");
    }

    protected Long getDelayInMs() {
        return null;
    }

    protected Runnable getOperation() {
        return null;
    }

    protected boolean isOperationAllowed() {
        return false;
    }

}
