/*
 * Shows one past ride, with its driver, times, addresses and the user's rating and comment, and
 * lets the user rate it, edit the comment and mark the driver as a favourite. The ride and its
 * position in the history list come in as fragment arguments and are read before initView fills
 * the views. The comment is edited in a separate dialog, and updateComment puts a new comment into
 * both the view and the ride details. rateRide sends the rating, posts a list-change event and
 * leaves the screen. Favourite changes go to the server at once, and the checkbox is flipped back
 * if the call fails.
 */
package com.galnoren.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnoren.R;
import com.galnoren.dialogs.AddInputDialog;
import com.galnoren.events.HistoryListChangedEvent;
import com.galnoren.library.dialogs.BaseDialogFragment;
import com.galnoren.library.helpers.Util;
import com.galnoren.library.listeners.Listener;
import com.galnoren.library.singletons.VolleyQueueSingleton;
import com.galnoren.library.views.CircleImageView;
import com.galnoren.models.RideDetails;
import com.galnoren.models.RideRating;
import com.galnoren.sinlgetons.ApiSingleton;
import com.android.volley.toolbox.ImageLoader;

import java.util.Date;
import java.util.UUID;

import org.joda.time.format.DateTimeFormat;

public class RideDetailFragment extends Fragment {

    /**
     * Per-instance tag, so onStop cancels only this fragment's favourite requests.
     */
    private final String VOLLEY_TAG = UUID.randomUUID().toString();

    private ScrollView mScrollView;
    private RatingBar mRatingBar;
    private TextView mEditTextComment;
    private CircleImageView driverImage;
    private TextView driverName,dateView,startTime, endTime, startAddress, endAddress,price,dateComment,commentLabel;
    private CheckBox addDriver;

    /**
     * Also holds the working copy of the comment: updateComment changes its RatingComment, and
     * rateRide and the comment dialog read it from here.
     */
    private RideDetails rideDetails;
    /**
     * -1 means the ride has no row in the history list to refresh, and rateRide then posts no
     * event.
     */
    private int listPosition;
    /**
     * True only while toggleCheckBox flips the box, so the change listener can tell a revert from
     * a user tap.
     */
    private boolean mRevertingCheckBox;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_rating_ride, null);

        mScrollView = (ScrollView) view.findViewById(R.id.scroll_ride_rating);
        mRatingBar = (RatingBar) view.findViewById(R.id.rating);
        mEditTextComment = (TextView) view.findViewById(R.id.text_comment);
        final Button buttonComment = (Button) view.findViewById(R.id.button_comment);
        driverImage = (CircleImageView) view.findViewById(R.id.driver_pic);
        driverName = (TextView) view.findViewById(R.id.name);
        dateView = (TextView) view.findViewById(R.id.date);
        startTime = (TextView) view.findViewById(R.id.start_time);
        endTime = (TextView) view.findViewById(R.id.end_time);
        startAddress = (TextView) view.findViewById(R.id.start_address);
        endAddress = (TextView) view.findViewById(R.id.end_address);
        price = (TextView) view.findViewById(R.id.price);
        dateComment = (TextView) view.findViewById(R.id.date_comment);
        commentLabel = (TextView) view.findViewById(R.id.comment_label);
        addDriver = (CheckBox) view.findViewById(R.id.add_driver);

        mEditTextComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current comment from rideDetails, which already includes any
                // edit made through updateComment.
                final BaseDialogFragment addInputDialog = new AddInputDialog();
                final Bundle bundle = new Bundle();
                bundle.putString("comment", rideDetails.RatingComment);
                addInputDialog.setArguments(bundle);
                addInputDialog.show(getActivity().getSupportFragmentManager(), "dialog_comment");
            }
        });

        buttonComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateRide();
            }
        });

        // Arguments are required: without them bundle is null and this line throws. A missing
        // "listposition" reads as 0, which rateRide treats as a real row.
        final Bundle bundle = getArguments();
        rideDetails = bundle.getParcelable("ride_details");
        listPosition = bundle.getInt("listposition");

        // Runs only after rideDetails is set, since initView reads it throughout.
        initView();

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        ApiSingleton.getInstance(getActivity()).cancelAllRequests(VOLLEY_TAG);
    }

    protected void initView(){

        // With no rating, the bar keeps the value from the layout.
        if (rideDetails.Rating != null) mRatingBar.setRating(rideDetails.Rating.floatValue());
        // An empty comment shows a prompt instead, and for the same case the comment date and
        // label are hidden further down.
        if (rideDetails.RatingComment != null && !rideDetails.RatingComment.isEmpty()) mEditTextComment.setText(rideDetails.RatingComment);
        else mEditTextComment.setText(getString(R.string.add_coment_label));
        driverName.setText(rideDetails.User);

        if (rideDetails.RequestDate != null) {
            // RequestDate supplies both the date line and the start time.
            final String formattedDate = Util.getLocaleDate(rideDetails.RequestDate, DateTimeFormat.mediumDate());
            final String formattedTime = Util.getLocaleDate(rideDetails.RequestDate, DateTimeFormat.mediumTime());
            dateView.setText(formattedDate);
            startTime.setText(formattedTime);
        }

        if (rideDetails.RatingComment == null || rideDetails.RatingComment.isEmpty()) {
            dateComment.setVisibility(View.INVISIBLE);
            commentLabel.setVisibility(View.INVISIBLE);
        }

        if (rideDetails.RatingDate != null) {
            final String formattedDate = Util.getLocaleDate(rideDetails.RatingDate, DateTimeFormat.mediumDate());
            dateComment.setText(formattedDate);
        }


        if (rideDetails.EndRideDate != null) {
            final String formattedTime = Util.getLocaleDate(rideDetails.EndRideDate, DateTimeFormat.mediumTime());
            endTime.setText(formattedTime);
        }
        startAddress.setText(rideDetails.PickupAddress);
        endAddress.setText(rideDetails.DestinationAddress);
        // The price field always shows the empty-price label; no amount from the ride is used.
        price.setText(R.string.label_empty_price);

        ImageLoader imageLoader = VolleyQueueSingleton.getInstance(getActivity()).getImageLoader();
        if (!TextUtils.isEmpty(rideDetails.PhotoUrl)) {
            // The default photo is shown both while the image loads and if the download fails;
            // with no URL it is set directly.
            imageLoader.get(rideDetails.PhotoUrl, ImageLoader.getImageListener(driverImage, R.drawable.ic_img_default_photo, R.drawable.ic_img_default_photo));
        } else {
            driverImage.setImageResource(R.drawable.ic_img_default_photo);
        }

        // The initial state is set before the listener is attached, so opening the screen for a
        // favourite driver sends no request.
        addDriver.setChecked(rideDetails.IsFavoriteDriver != null && rideDetails.IsFavoriteDriver);

        addDriver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A revert from toggleCheckBox must not send the opposite request, or a failed add
                // would trigger a remove.
                if (mRevertingCheckBox) {
                    return;
                }
                if (isChecked) {
                    addDriverToFavorites();
                } else {
                    removeDriverFromFavorites();
                }
            }
        });
    }

    /**
     * Besides updating the view, stamps the comment with today's date and shows the date and label
     * that initView may have hidden. It also stores the text in rideDetails, so the next rateRide
     * sends it.
     */
    public void updateComment(String input){
        mEditTextComment.setText(input);
        dateComment.setText(Util.getLocaleDate(new Date(), DateTimeFormat.mediumDate()));
        dateComment.setVisibility(View.VISIBLE);
        commentLabel.setVisibility(View.VISIBLE);
        rideDetails.RatingComment = input;
    }

    /**
     * Fire-and-forget: no callbacks are passed and the screen closes at once, so a failed request
     * is not reported to the user. It goes out under its own tag, so onStop does not cancel it.
     */
    protected void rateRide(){
        final RideRating rideRating = new RideRating();

        rideRating.RideId = rideDetails.RideId;
        rideRating.Comment = rideDetails.RatingComment;
        rideRating.Rating = mRatingBar.getRating();

        ApiSingleton.getInstance(getActivity()).rateRide(UUID.randomUUID().toString(), rideRating, null, null);
        // The event carries the position and the new rating, so a history list can update that
        // row.
        if (listPosition != -1)
            new HistoryListChangedEvent(listPosition, mRatingBar.getRating()).post();
        // Leaves at once, without waiting for the rating request to finish.
        getActivity().onBackPressed();
    }

    /**
     * On failure the checkbox is flipped back, without sending the opposite request.
     */
    protected void addDriverToFavorites(){
        ApiSingleton.getInstance(getActivity()).addDriverToFavorites(
                VOLLEY_TAG, rideDetails.DriverId, new Listener.ISuccess<Void>() {
                    // Success leaves the checkbox as the user set it.
                    @Override
                    public void onSuccess(Void response) {
                    }
                }, new Listener.IError<Void>() {
                    @Override
                    public void onError(Void response) {
                        toggleCheckBox();
                    }
                });
    }

    protected void removeDriverFromFavorites(){
        ApiSingleton.getInstance(getActivity()).removeDriverFromFavorites(
                VOLLEY_TAG, rideDetails.DriverId, new Listener.ISuccess<Void>() {
                    @Override
                    public void onSuccess(Void response) {

                    }
                }, new Listener.IError<Void>() {
                    @Override
                    public void onError(Void response) {
                        toggleCheckBox();
                    }
                });
    }

    protected void toggleCheckBox(){
        // The flag is raised around setChecked because setChecked calls the change listener
        // straight away; the listener sees the flag and returns without sending anything.
        mRevertingCheckBox = true;
        if(addDriver.isChecked()) addDriver.setChecked(false);
        else addDriver.setChecked(true);
        mRevertingCheckBox = false;
    }

    public ScrollView getScrollView(){ return mScrollView;}
}
