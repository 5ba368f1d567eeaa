package de.vmapit.gba;

import androidx.fragment.app.Fragment;

/**
 * Base of the components that the main screen shows.
 */
public class GbaFragment extends Fragment {

    public GbaApplication getApplication() {
        return (GbaApplication) requireActivity().getApplication();
    }
}
