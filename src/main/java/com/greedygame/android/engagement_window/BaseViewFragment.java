package com.greedygame.android.engagement_window;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment whose view is supplied by the implementing class through {@link #createView()}.
 * If creating the view fails, no view is returned.
 */
public abstract class BaseViewFragment extends Fragment {


    /**
     * May throw; onCreateView catches the exception, so the fragment then has no view.
     */
    public abstract View createView() throws Exception;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View createdView = null;
        try {
            createdView = createView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createdView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }
}
