/*
 * Shows an energy view layout whose date filter spinner is filled with four fixed range labels. No
 * selection listener is attached here, so picking a range has no effect in this class.
 */
package com.dorsavio.smartbatterydriver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.dorsavio.smartbatterydriver.R;

public class DriverHistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means any layout parameters on the layout's root element
        // are not applied.
        View view = inflater.inflate(R.layout.enery_view, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        Spinner dateSpinner = view.findViewById(R.id.date_filter);
        // The labels are fixed English strings, not string resources, so they are not translated
        // when the app language changes.
        String[] dateValues = new String[] { "Last 7 days", "Last 2 weeks", "Last 1 month", "Last 2 months"};
        ArrayAdapter<String> dateAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, dateValues);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(dateAdapter);
    }
}
