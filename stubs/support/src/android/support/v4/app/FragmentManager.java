// Stand-in for the Android support library's FragmentManager: keeps a host's fragments, runs
// committed transactions on the main thread, keeps the back stack, and moves each fragment through
// its lifecycle with the host (onAttach, onCreate, onCreateView, onActivityCreated, onStart,
// onResume, and back down to onDetach). It also creates the fragments of a layout's fragment tags.
package android.support.v4.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Saves no state: each callback it drives gets a null Bundle, and onSaveInstanceState is never
 * called, unlike the library.
 */
public class FragmentManager implements LayoutInflater.Factory2 {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final FragmentActivity mHost;
    private final Fragment mParent;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final ArrayList<ArrayList<FragmentTransaction.Op>> mBackStack = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mCurState = Fragment.INITIALIZING;
    private boolean mDestroyed;

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    private FragmentActivity activity() {
        return mParent != null ? mParent.mActivity : mHost;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The fragment last added to that container, or the layout's fragment with that id. */
    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment fragment = mAdded.get(i);
            if (fragment.mFragmentId == id) {
                return fragment;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment fragment = mAdded.get(i);
            if (tag != null && tag.equals(fragment.mTag)) {
                return fragment;
            }
        }
        return null;
    }

    public int getBackStackEntryCount() {
        return mBackStack.size();
    }

    public void popBackStack() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                popBackStackImmediate();
            }
        });
    }

    /** Undoes the last transaction that was added to the back stack. */
    public boolean popBackStackImmediate() {
        if (mBackStack.isEmpty()) {
            return false;
        }
        ArrayList<FragmentTransaction.Op> ops = mBackStack.remove(mBackStack.size() - 1);
        for (int i = ops.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = ops.get(i);
            if (op.cmd == FragmentTransaction.ADD) {
                removeFragment(op.fragment, false);
            } else {
                addFragment(op.fragment);
            }
        }
        return true;
    }

    void enqueue(final FragmentTransaction transaction) {
        mPending.add(transaction);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPending.remove(transaction) && !mDestroyed) {
                    execute(transaction);
                }
            }
        });
    }

    /** Runs the committed transactions now, on the calling (main) thread. */
    public boolean executePendingTransactions() {
        // This does not check the calling thread, where the library throws IllegalStateException
        // when it is called off the host's main thread.
        boolean didWork = !mPending.isEmpty();
        while (!mPending.isEmpty()) {
            FragmentTransaction transaction = mPending.remove(0);
            if (!mDestroyed) {
                execute(transaction);
            }
        }
        return didWork;
    }

    private void execute(FragmentTransaction transaction) {
        ArrayList<FragmentTransaction.Op> done = new ArrayList<>();
        for (FragmentTransaction.Op op : transaction.mOps) {
            if (op.cmd == FragmentTransaction.REMOVE) {
                if (mAdded.contains(op.fragment)) {
                    removeFragment(op.fragment, transaction.mAddToBackStack);
                    done.add(op);
                }
                continue;
            }
            if (op.cmd == FragmentTransaction.REPLACE) {
                for (Fragment old : new ArrayList<>(mAdded)) {
                    if (old.mFragmentId == op.containerId && old != op.fragment) {
                        removeFragment(old, transaction.mAddToBackStack);
                        done.add(new FragmentTransaction.Op(FragmentTransaction.REMOVE, 0, old, null));
                    }
                }
            }
            op.fragment.mFragmentId = op.containerId;
            if (op.tag != null) {
                op.fragment.mTag = op.tag;
            }
            addFragment(op.fragment);
            done.add(new FragmentTransaction.Op(FragmentTransaction.ADD, op.containerId, op.fragment, op.tag));
        }
        if (transaction.mAddToBackStack) {
            mBackStack.add(done);
        }
    }

    private void addFragment(Fragment fragment) {
        // Adding a fragment that is already added is silently ignored here, where the library
        // throws IllegalStateException.
        if (!mAdded.contains(fragment)) {
            mAdded.add(fragment);
        }
        fragment.mAdded = true;
        moveToState(fragment, mCurState);
    }

    /** A fragment kept for the back stack only loses its view; any other one is destroyed. */
    private void removeFragment(Fragment fragment, boolean keep) {
        mAdded.remove(fragment);
        fragment.mAdded = false;
        moveToState(fragment, keep ? Fragment.CREATED : Fragment.INITIALIZING);
    }

    void dispatch(int state) {
        mCurState = state;
        if (mParent == null && state == Fragment.INITIALIZING) {
            mDestroyed = true;
        }
        for (Fragment fragment : new ArrayList<>(mAdded)) {
            moveToState(fragment, state);
        }
    }

    private void attach(Fragment fragment) {
        fragment.mActivity = activity();
        fragment.mFragmentManager = this;
        fragment.mParentFragment = mParent;
        fragment.onAttach(fragment.mActivity);
        fragment.onCreate(null);
        fragment.mState = Fragment.CREATED;
    }

    private void moveToState(Fragment f, int state) {
        if (f.mState < state) {
            if (f.mState == Fragment.INITIALIZING) {
                attach(f);
            }
            if (state > Fragment.CREATED && f.mState == Fragment.CREATED) {
                if (f.mView == null) {
                    ViewGroup container = null;
                    if (f.mFragmentId != 0) {
                        View parentView = mParent != null ? mParent.mView : null;
                        // A container id with no matching view leaves the container null and the
                        // view unattached, where the library throws IllegalArgumentException.
                        container = (ViewGroup) (parentView != null ? parentView.findViewById(f.mFragmentId) : activity().findViewById(f.mFragmentId));
                    }
                    f.performCreateView(container);
                    if (container != null && f.mView != null) {
                        container.addView(f.mView);
                    }
                }
                f.onActivityCreated(null);
                f.mState = Fragment.ACTIVITY_CREATED;
                dispatchChild(f, Fragment.ACTIVITY_CREATED);
            }
            if (state > Fragment.ACTIVITY_CREATED && f.mState == Fragment.ACTIVITY_CREATED) {
                f.onStart();
                f.mState = Fragment.STARTED;
                dispatchChild(f, Fragment.STARTED);
            }
            if (state > Fragment.STARTED && f.mState == Fragment.STARTED) {
                f.onResume();
                f.mState = Fragment.RESUMED;
                dispatchChild(f, Fragment.RESUMED);
            }
        } else if (f.mState > state) {
            if (f.mState == Fragment.RESUMED) {
                dispatchChild(f, Fragment.STARTED);
                f.onPause();
                f.mState = Fragment.STARTED;
            }
            if (f.mState == Fragment.STARTED && state < Fragment.STARTED) {
                dispatchChild(f, Fragment.ACTIVITY_CREATED);
                f.onStop();
                f.mState = Fragment.ACTIVITY_CREATED;
            }
            if (f.mState == Fragment.ACTIVITY_CREATED && state < Fragment.ACTIVITY_CREATED) {
                dispatchChild(f, Fragment.CREATED);
                f.onDestroyView();
                if (f.mView != null && f.mView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) f.mView.getParent()).removeView(f.mView);
                }
                f.mView = null;
                f.mChildFragmentManager = null;
                f.mState = Fragment.CREATED;
            }
            if (f.mState == Fragment.CREATED && state < Fragment.CREATED) {
                f.onDestroy();
                f.onDetach();
                f.mActivity = null;
                f.mState = Fragment.INITIALIZING;
            }
        }
    }

    private void dispatchChild(Fragment fragment, int state) {
        if (fragment.mChildFragmentManager != null) {
            fragment.mChildFragmentManager.dispatch(state);
        }
    }

    /** Creates the fragment of a layout's fragment tag, with its view, while the layout inflates. */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return null;
        }
        String className = attrs.getAttributeValue(ANDROID_NS, "name");
        if (className == null) {
            className = attrs.getAttributeValue(null, "class");
        }
        Fragment fragment;
        try {
            fragment = (Fragment) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create fragment " + className, e);
        }
        fragment.mFragmentId = attrs.getAttributeResourceValue(ANDROID_NS, "id", 0);
        fragment.mTag = attrs.getAttributeValue(ANDROID_NS, "tag");
        fragment.mAdded = true;
        mAdded.add(fragment);
        attach(fragment);
        fragment.performCreateView((ViewGroup) parent);
        // A fragment that makes no view fails here with a NullPointerException, where the library
        // throws IllegalStateException.
        fragment.mView.setId(fragment.mFragmentId);
        if (mCurState > Fragment.CREATED) {
            moveToState(fragment, mCurState);
        }
        return fragment.mView;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // This always returns null, where the library passes the call on to the four-argument
        // version with a null parent.
        return null;
    }
}
