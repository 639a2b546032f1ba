/*
 * Shows three buttons, each of which opens the store listing page of a different app. onCreateView
 * inflates the layout and registers this fragment as the click listener for all three buttons.
 * onClick then picks the store page by the clicked view's id and sends an ACTION_VIEW intent with
 * a market: URI. If no installed app can handle that URI, the exception is caught and the tap does
 * nothing.
 */
package qualeren.mobi.calcflat;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mobi.qualeren.calculator.plus.R;

/**
 * One instance serves as the listener for every button, so onClick must tell them apart by view id
 * rather than by listener object.
 */
public class MyApplicationFragment extends Fragment implements View.OnClickListener{

    private Button getItButton;
    private Button getItLockdownButton;
    private Button getItTodayWeatherButton;

    @Override
    public void onClick(View v) {
        // An id matching none of the cases leaves the switch without starting anything.
        switch (v.getId()) {
            case R.id.btnGetIt:
                Uri uriGallery = Uri
                        .parse("market://details?id=qualeren.mobi.gallery");
                Intent intentGallery = new Intent(
                        Intent.ACTION_VIEW, uriGallery);
                try {

                    this.getActivity().startActivity(intentGallery);
                } catch (ActivityNotFoundException e) {

                    // Market (Google play) app seems not installed; ignore
                }
                break;
            case R.id.btnGetItLockdown:
                Uri uriLockdown = Uri
                        .parse("market://details?id=qualeren.mobi.lockdownpro");
                Intent intentLockdown = new Intent(
                        Intent.ACTION_VIEW, uriLockdown);
                try {

                    this.getActivity().startActivity(intentLockdown);
                } catch (ActivityNotFoundException e) {

                    // Market (Google play) app seems not installed; ignore
                }
                break;
            case R.id.btnGetItTodayWeather:
                Uri uriWeather = Uri
                        .parse("market://details?id=mobi.lockdown.weather");
                Intent intentWeather = new Intent(
                        Intent.ACTION_VIEW, uriWeather);
                try {

                    this.getActivity().startActivity(intentWeather);
                } catch (ActivityNotFoundException e) {

                    // Market (Google play) app seems not installed; ignore
                }
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing a null root means the layout's own root view is not attached here and its layout
        // params are not resolved against the container; the framework attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_my_application, null);
        getItButton = view.findViewById(R.id.btnGetIt);
        getItLockdownButton = view.findViewById(R.id.btnGetItLockdown);
        getItTodayWeatherButton= view.findViewById(R.id.btnGetItTodayWeather);
        // The layout must contain all three ids, since each lookup result is used without a null
        // check.
        getItButton.setOnClickListener(this);
        getItLockdownButton.setOnClickListener(this);
        getItTodayWeatherButton.setOnClickListener(this);

        return view;
    }
}
