/*
 * Base for the drawer screens. A subclass constructor supplies the layout, toolbar, drawer layout
 * and drawer fragment ids, and onCreate inflates the layout, installs the toolbar as the action
 * bar and ties an ActionBarDrawerToggle to the drawer. The toggle's callbacks hide the soft
 * keyboard while the drawer slides, and they forward open and close events to the subclass's
 * onNavigationOpen and onNavigationClosed. Between onStart and onStop, a local broadcast receiver
 * listens for a connectivity-lost action and replaces the whole task with NetworkErrorActivity.
 * isInternetAvailable does the same on demand and tells the caller whether to go on.
 */
package com.galnoren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.galnoren.fragments.NavigationDrawerFragment;
import com.galnoren.library.helpers.Util;
import com.galnoren.listeners.Listener;

public abstract class BaseActionBarActivity extends AppCompatActivity implements Listener.NavigationDrawerCallback {

    /**
     * Created in onCreate; onPostCreate, onOptionsItemSelected and onConfigurationChanged all use
     * it afterwards.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Looked up inside the toolbar, so it is null when the toolbar layout has no such view.
     */
    protected Button mButtonGps;
    /**
     * Subclasses use this to highlight their own menu entry and to check or close the drawer on
     * back.
     */
    protected NavigationDrawerFragment mNavigationDrawerFragment;

    private final int layoutId;
    private final int toolbarId;
    private final int drawerLayoutId;
    private final int drawerId;

    /**
     * The ids are only stored here; views are inflated from them later, in onCreate.
     */
    protected BaseActionBarActivity(int layoutId, int toolbarId, int drawerLayoutId, int drawerId) {
        this.layoutId = layoutId;
        this.toolbarId = toolbarId;
        this.drawerLayoutId = drawerLayoutId;
        this.drawerId = drawerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(layoutId);

        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        toolbar.setTitle("");
        toolbar.setLogo(R.drawable.ic_menu_logo);
        toolbar.setBackgroundResource(R.drawable.background_toolbar);
        setSupportActionBar(toolbar);

        mButtonGps = (Button) toolbar.findViewById(R.id.btn_gps);

        // GET NAVIGATION DRAWER
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(drawerId);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(drawerLayoutId);
        // Besides the standard toggle behaviour, the three overrides turn drawer movement into
        // keyboard hiding and subclass callbacks.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Called on every slide step, so a focused field loses its keyboard as soon as the
                // drawer starts to move.
                hideSoftKeyboard();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                onNavigationOpen();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                onNavigationClosed();
            }
        };

        drawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after the activity state is restored, so the toggle's icon matches whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and removed in onStop, so connectivity broadcasts only act while the
        // screen is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mConnectionNok,
                new IntentFilter("com.galnoren.library.intent.CONNECTIVITY_NOK")
        );
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectionNok);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle claims clicks on the drawer icon in the toolbar; all other items get the
        // default handling.
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * On false, the error screen has already been started and this activity is finishing, so
     * callers must skip their loading work.
     */
    protected boolean isInternetAvailable() {
        if (Util.isInternetAvailable(this))
            return true;

        startNetworkErrorActivity(getString(R.string.lib_error_no_internet));
        return false;
    }

    /**
     * The same task-clearing launch as startNetworkErrorActivity, but aimed at ErrorActivity.
     */
    private void startErrorActivity(String errorMessage) {
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        intent.putExtra("errorMessage", errorMessage);

        startActivity(intent);
        finish();
    }

    private void startNetworkErrorActivity(String errorMessage) {
        Intent intent = new Intent(this, NetworkErrorActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, leaving the network error
        // screen alone with its message.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        intent.putExtra("errorMessage", errorMessage);

        startActivity(intent);
        finish();
    }

    protected void hideSoftKeyboard(){
        // Hiding the keyboard needs a window token, which is taken from the focused view; with
        // nothing focused, nothing happens.
        if (getCurrentFocus() != null){
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Ignores the intent's contents and always shows the generic no-internet message.
     */
    private final BroadcastReceiver mConnectionNok = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startNetworkErrorActivity(getString(R.string.lib_error_no_internet));
        }
    };

    /**
     * Redeclared abstract, so every concrete screen must route drawer selections itself.
     */
    @Override
    public abstract void onNavigationDrawerItemSelected(com.galnoren.models.MenuItem.EMenuId menuId);

}
