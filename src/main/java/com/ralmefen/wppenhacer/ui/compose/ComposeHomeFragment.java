package com.ralmefen.wppenhacer.ui.compose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.platform.AndroidUriHandler;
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
        var view = new ComposeView(requireContext(), null, 6);
        view.setViewCompositionStrategy(AndroidUriHandler.INSTANCE);
        // Activity-first argument order selects classId 0, the theme wrapper, which then builds
        // the classId 1 content.
        var content = new ComposeHomeFragment$$ExternalSyntheticLambda0(activity, this);
        view.setContent(new ComposableLambdaImpl(1740408244, content, true));
        return view;
    }
}
