package com.ralmefen.wppenhacer.ui.compose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.ViewCompositionStrategy;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;

import com.ralmefen.wppenhacer.activities.MainActivity;

/**
 * Hosts the Compose home screen inside a fragment.
 */
public final class ComposeHomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var activity = (MainActivity) requireActivity();
        var view = new ComposeView(requireContext());
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed.INSTANCE);
        // Activity-first argument order selects classId 0, the theme wrapper, which then builds
        // the classId 1 content.
        var content = new HomeFragmentContent(activity, this);
        view.setContent((kotlin.jvm.functions.Function2) ComposableLambdaKt.composableLambdaInstance(1740408244, true, content));
        return view;
    }

    /** Back from another screen (Appearance), the home screen takes up the settings stored there. */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) requireActivity()).getWpPrefs().reload();
    }
}
