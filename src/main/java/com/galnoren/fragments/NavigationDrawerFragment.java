/*
 * Builds the drawer view: a fixed five-entry menu of MenuItem objects, plus the passenger's name
 * and photo read from the session. The menu list is also the adapter's data, so setSelectedItem
 * changes the items' flags and redraws. A tap closes the drawer and reports the matching EMenuId
 * to the host's NavigationDrawerCallback. setSelectedItem, setUserName, setPhotoUrl and
 * closeDrawer use views and the adapter made in onCreateView, so they must come after it.
 */
package com.galnoren.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnoren.R;
import com.galnoren.library.singletons.SessionSingleton;
import com.galnoren.library.singletons.VolleyQueueSingleton;
import com.galnoren.library.views.CircleImageView;
import com.galnoren.listeners.Listener;
import com.galnoren.models.MenuItem;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

/**
 * The drawer: the passenger's photo and name above the menu. Its view is the drawer view itself,
 * so isVisible() tells whether the drawer is open.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * The host activity, set in onAttach.
     */
    private Listener.NavigationDrawerCallback mCallback;
    private final ArrayList<MenuItem> mMenuItems = new ArrayList<>();
    private ArrayAdapter<MenuItem> mAdapter;
    private TextView mUserName;
    private CircleImageView mPhoto;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails at attach with ClassCastException.
            mCallback = (Listener.NavigationDrawerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement Listener.NavigationDrawerCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mUserName = (TextView) view.findViewById(R.id.text_user_name);
        mPhoto = (CircleImageView) view.findViewById(R.id.photo);

        // Clearing keeps the menu at five entries when the view is created again.
        mMenuItems.clear();
        mMenuItems.add(new MenuItem(MenuItem.EMenuId.HOME, android.R.drawable.ic_menu_mapmode, R.string.menu_home));
        mMenuItems.add(new MenuItem(MenuItem.EMenuId.ACCOUNT, android.R.drawable.ic_menu_myplaces, R.string.menu_account));
        mMenuItems.add(new MenuItem(MenuItem.EMenuId.HISTORY, android.R.drawable.ic_menu_recent_history, R.string.menu_history));
        mMenuItems.add(new MenuItem(MenuItem.EMenuId.HELP, android.R.drawable.ic_menu_help, R.string.menu_help));
        mMenuItems.add(new MenuItem(MenuItem.EMenuId.LOGOUT, android.R.drawable.ic_lock_power_off, R.string.menu_logout));

        // The adapter wraps mMenuItems itself, so changes to the items show after
        // notifyDataSetChanged.
        mAdapter = new ArrayAdapter<MenuItem>(getActivity(), android.R.layout.simple_list_item_activated_1, mMenuItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base class inflates or reuses a simple_list_item_activated_1 TextView; its
                // text is then replaced with the item's title resource, its left icon set, and its
                // activated state taken from the item's selection.
                TextView row = (TextView) super.getView(position, convertView, parent);
                MenuItem item = getItem(position);
                row.setText(item.getTitle());
                row.setCompoundDrawablesWithIntrinsicBounds(item.getDrawable(), 0, 0, 0);
                row.setActivated(item.getSelected());
                return row;
            }
        };
        ListView menu = (ListView) view.findViewById(R.id.list_menu);
        menu.setAdapter(mAdapter);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The drawer closes before the callback, so the host acts while it is already
                // closing.
                closeDrawer();
                long code = mMenuItems.get(position).getId();
                // The item's id is matched against every menu code; no match means no callback.
                for (MenuItem.EMenuId menuId : MenuItem.EMenuId.values()) {
                    if (menuId.getCode() == code) {
                        mCallback.onNavigationDrawerItemSelected(menuId);
                    }
                }
            }
        });

        // The name and photo come from the session keys "username" and "photoUrl"; a missing photo
        // url falls back to the default image.
        setUserName(SessionSingleton.getInstance(getActivity()).getStringFromSession("username"));
        setPhotoUrl(SessionSingleton.getInstance(getActivity()).getStringFromSession("photoUrl"));
        return view;
    }

    public void setSelectedItem(MenuItem.EMenuId menuId) {
        for (MenuItem item : mMenuItems) {
            // Items whose id equals the code are marked selected and all others are cleared.
            item.setSelected(item.getId() == menuId.getCode());
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setUserName(String userName) {
        mUserName.setText(userName);
    }

    /**
     * Null shows the default photo.
     */
    public void setPhotoUrl(String photoUrl) {
        if (photoUrl == null) {
            mPhoto.setImageResource(R.drawable.ic_img_default_photo);
        } else {
            ImageLoader imageLoader = VolleyQueueSingleton.getInstance(getActivity()).getImageLoader();
            // Volley's image listener shows the default image while loading and on error, then the
            // loaded bitmap.
            imageLoader.get(photoUrl, ImageLoader.getImageListener(mPhoto, R.drawable.ic_img_default_photo, R.drawable.ic_img_default_photo));
        }
    }

    /**
     * The fragment's view must be a direct child of a DrawerLayout, which closes it as the drawer
     * view.
     */
    public void closeDrawer() {
        ((DrawerLayout) getView().getParent()).closeDrawer(getView());
    }
}
